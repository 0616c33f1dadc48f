// Stand-in for the img.ly SDK's CameraPreviewBuilder: starts the camera stand-in with the file it is to write.
package ly.img.android.ui.activities;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import ly.img.android.sdk.models.state.CameraSettings;
import ly.img.android.sdk.models.state.EditorSaveSettings;
import ly.img.android.sdk.models.state.manager.SettingsList;

public class CameraPreviewBuilder {
    private final Intent intent;

    public CameraPreviewBuilder(Activity activity) {
        this.intent = new Intent(activity, CameraPreviewActivity.class);
    }

    public CameraPreviewBuilder setSettingsList(SettingsList settingsList) {
        // The file's name is fixed by the time of this call, and its folder is made now, not when
        // a picture is taken.
        File output = settingsList.getSettingsModel(CameraSettings.class).newExportFile(".jpg");
        intent.putExtra(PhotoEditorActivity.EXTRA_EXPORT_PATH, output != null ? output.getAbsolutePath() : null);
        intent.putExtra(CameraPreviewActivity.EXTRA_JPEG_QUALITY, settingsList.getSettingsModel(EditorSaveSettings.class).getJpegQuality());
        return this;
    }

    public void startActivityForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
