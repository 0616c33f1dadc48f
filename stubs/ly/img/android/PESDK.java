// Stand-in for the img.ly photo editor SDK's PESDK: nothing to set up, so init only logs.
package ly.img.android;

import android.app.Application;
import android.util.Log;

public final class PESDK {
    public static void init(Application application) {
        Log.i("PESDK", "init " + application.getPackageName());
    }
}
