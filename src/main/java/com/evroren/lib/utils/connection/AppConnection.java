/*
 * Checks network connectivity. When offline, hasConnection also shows the connection dialog built
 * by AppDialogs with the given flag and returns false.
 */
package com.evroren.lib.utils.connection;

import com.blankj.utilcode.util.NetworkUtils;
import com.evroren.lib.ui.dialogs.AppDialogs;

public class AppConnection {
    public static boolean hasConnection(boolean dialogFlag) {
        if(!NetworkUtils.isConnected()){
            AppDialogs.getInstance().connection(dialogFlag).show();
            return false;
        }
        return true;
    }

    public static boolean isConnected(){
        return NetworkUtils.isConnected();
    }
}
