package com.evroren.lib;

import android.app.Fragment;
import android.os.Bundle;

import com.evroren.lib.services.analitycs.AnalyticsTrackers;

/**
 * Base of the main screen's fragments (platform fragments, placed with getFragmentManager()).
 */
public class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTrackers.getInstance().screen(this);
    }

    /**
     * True when online. Otherwise the hosting activity shows its no-connection dialog.
     */
    protected boolean validateNetwork() {
        return getActivity() instanceof BaseActivity && ((BaseActivity) getActivity()).hasInternetConnection(false);
    }
}
