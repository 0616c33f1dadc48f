// Stand-in for the img.ly SDK: where an image is exported (a folder under a public directory) and its name prefix;
// shared by CameraSettings and EditorSaveSettings.
package ly.img.android.sdk.models.state;

import android.os.Environment;

import java.io.File;

import ly.img.android.sdk.models.constant.Directory;
import ly.img.android.sdk.models.state.manager.Settings;

abstract class ExportSettings extends Settings {
    private Directory exportDirectory;
    private String exportFolder;
    private String exportPrefix = "";

    void setExport(Directory directory, String folder) {
        this.exportDirectory = directory;
        this.exportFolder = folder;
    }

    void setPrefix(String prefix) {
        this.exportPrefix = prefix;
    }

    /** A new file in the export folder, named by the prefix and the time; null when no folder is set. */
    public File newExportFile(String extension) {
        if (exportDirectory == null) {
            return null;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(exportDirectory.getType()), exportFolder);
        dir.mkdirs();
        return new File(dir, exportPrefix + System.currentTimeMillis() + extension);
    }
}
