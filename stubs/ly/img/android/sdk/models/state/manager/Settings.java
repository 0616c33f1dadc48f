// Stand-in for the base of the img.ly SDK's settings models: each belongs to a SettingsList and leads on to the
// other models of it.
package ly.img.android.sdk.models.state.manager;

public abstract class Settings {
    SettingsList settingsList;

    public <T extends Settings> T getSettingsModel(Class<T> modelClass) {
        return settingsList.getSettingsModel(modelClass);
    }
}
