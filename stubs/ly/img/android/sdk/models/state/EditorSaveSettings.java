// Stand-in for the img.ly SDK's EditorSaveSettings: where the editor saves its output, with what quality and policy.
package ly.img.android.sdk.models.state;

import ly.img.android.sdk.models.constant.Directory;

public class EditorSaveSettings extends ExportSettings {
    public enum SavePolicy {
        RETURN_ALWAYS_ONLY_OUTPUT,
        KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT
    }

    private int jpegQuality = 90;
    private SavePolicy savePolicy = SavePolicy.KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT;

    public EditorSaveSettings setExportDir(Directory directory, String folder) {
        setExport(directory, folder);
        return this;
    }

    public EditorSaveSettings setExportPrefix(String prefix) {
        setPrefix(prefix);
        return this;
    }

    /**
     * The forceJpeg flag is ignored here; in the img.ly SDK it makes the editor save as JPEG.
     */
    public EditorSaveSettings setJpegQuality(int jpegQuality, boolean forceJpeg) {
        this.jpegQuality = jpegQuality;
        return this;
    }

    public EditorSaveSettings setSavePolicy(SavePolicy savePolicy) {
        this.savePolicy = savePolicy;
        return this;
    }

    public int getJpegQuality() {
        return jpegQuality;
    }
}
