// Stand-in for the img.ly SDK's Directory: the public storage folder an image is exported to.
package ly.img.android.sdk.models.constant;

import android.os.Environment;

public enum Directory {
    DCIM(Environment.DIRECTORY_DCIM);

    private final String type;

    Directory(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
