// Stand-in for the img.ly SDK's CameraSettings: where the camera saves its picture.
package ly.img.android.sdk.models.state;

import ly.img.android.sdk.models.constant.Directory;

public class CameraSettings extends ExportSettings {
    public CameraSettings setExportDir(Directory directory, String folder) {
        setExport(directory, folder);
        return this;
    }

    public CameraSettings setExportPrefix(String prefix) {
        setPrefix(prefix);
        return this;
    }
}
