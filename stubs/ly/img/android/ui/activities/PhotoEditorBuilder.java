// Stand-in for the img.ly SDK's PhotoEditorBuilder: starts the editor stand-in with the source image and the
// output file.
package ly.img.android.ui.activities;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import ly.img.android.sdk.models.state.EditorLoadSettings;
import ly.img.android.sdk.models.state.EditorSaveSettings;
import ly.img.android.sdk.models.state.manager.SettingsList;

public class PhotoEditorBuilder {
    private final Intent intent;

    public PhotoEditorBuilder(Activity activity) {
        this.intent = new Intent(activity, PhotoEditorActivity.class);
    }

    public PhotoEditorBuilder setSettingsList(SettingsList settingsList) {
        // The output file's name is fixed by the time of this call, and its folder is made now,
        // not when the editor exports.
        File output = settingsList.getSettingsModel(EditorSaveSettings.class).newExportFile(".jpg");
        intent.putExtra(PhotoEditorActivity.EXTRA_SOURCE_PATH, settingsList.getSettingsModel(EditorLoadSettings.class).getImageSourcePath());
        intent.putExtra(PhotoEditorActivity.EXTRA_EXPORT_PATH, output != null ? output.getAbsolutePath() : null);
        return this;
    }

    public void startActivityForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
