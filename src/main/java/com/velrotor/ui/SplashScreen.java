package com.velrotor.ui;

import com.evroren.lib.ui.BaseSplashActivity;

/**
 * The launcher: the app's splash flow as BaseSplashActivity runs it.
 */
public class SplashScreen extends BaseSplashActivity {
}
