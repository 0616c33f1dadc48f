// Stand-in for the img.ly SDK's EditorLoadSettings: the image the editor opens.
package ly.img.android.sdk.models.state;

import ly.img.android.sdk.models.state.manager.Settings;

public class EditorLoadSettings extends Settings {
    private String imageSourcePath;

    public EditorLoadSettings setImageSourcePath(String path, boolean deleteProtected) {
        this.imageSourcePath = path;
        return this;
    }

    public String getImageSourcePath() {
        return imageSourcePath;
    }
}
