/*
 * Holds the bus registration flag that AppBusProvider reads and sets, so a repeated register or
 * unregister is skipped.
 */
package com.evroren.lib.utils.bus;

public class AppBusListener {
    private boolean isRegistered;

    public void setIsRegistered(boolean isRegistered) {
        this.isRegistered = isRegistered;
    }

    public boolean isRegistered() {
        return isRegistered;
    }
}
