package com.evroren.lib.utils.status;

/**
 * Told when the app as a whole comes to the foreground or goes to the background.
 */
public interface IAppForegroundStatus {

    void onForeground();

    void onBackground();
}
