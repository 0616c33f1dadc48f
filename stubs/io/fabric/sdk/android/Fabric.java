/* Stand-in for Fabric: starts the kits it is given, on this device only. */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {
    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "starting " + kit.getClass().getSimpleName());
            kit.onStart(context.getApplicationContext());
        }
    }
}
