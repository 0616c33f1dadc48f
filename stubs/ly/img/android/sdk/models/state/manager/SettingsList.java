// Stand-in for the img.ly SDK's SettingsList: one settings model of each class, made on first request.
package ly.img.android.sdk.models.state.manager;

import java.util.HashMap;
import java.util.Map;

public class SettingsList {
    private final Map<Class<?>, Settings> models = new HashMap<>();

    public <T extends Settings> T getSettingsModel(Class<T> modelClass) {
        Settings model = models.get(modelClass);
        if (model == null) {
            try {
                model = modelClass.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException(modelClass.getName(), e);
            }
            model.settingsList = this;
            models.put(modelClass, model);
        }
        return modelClass.cast(model);
    }
}
