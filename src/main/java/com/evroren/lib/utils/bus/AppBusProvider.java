/*
 * Wraps the default EventBus in a lazily created singleton. Posts are delivered on the
 * application's main looper, and each listener's flag guards registration so that repeated
 * register or unregister calls do nothing. Exceptions from the bus during registration are logged
 * rather than thrown.
 */
package com.evroren.lib.utils.bus;

import android.os.Handler;

import com.blankj.utilcode.util.LogUtils;
import com.velrotor.ui.VelrotorApplication;

import org.greenrobot.eventbus.EventBus;

public class AppBusProvider {

    /**
     * Set in the constructor, so it stays null until getInstance is first called.
     */
    public static EventBus bus;

    private static class Loader {
        static volatile AppBusProvider INSTANCE = new AppBusProvider();
    }

    public static AppBusProvider getInstance() {
        return Loader.INSTANCE;
    }

    private AppBusProvider() {
        bus = EventBus.getDefault();
    }

    public void postObject(final Object object) {
        // Delivery is queued on the main thread and happens after this method returns; a null
        // object is dropped there.
        Handler handler = new Handler(VelrotorApplication.getGeneralContext().getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(object != null) {
                    bus.post(object);
                }
            }
        });
    }

    public void registerBus(AppBusListener listener) {
        try {
            if (listener != null && !listener.isRegistered()) {
                // EventBus.register throws when the class has no @Subscribe methods; the exception
                // is logged, and the flag stays false because this line never completes.
                bus.register(listener);
                listener.setIsRegistered(true);
            }
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage());
        }
    }

    public void unregisterBus(AppBusListener listener) {
        try {
            if (listener != null && listener.isRegistered()) {
                bus.unregister(listener);
                listener.setIsRegistered(false);
            }
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage());
        }
    }
}
