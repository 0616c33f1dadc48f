/*
 * Lets the user edit discovery filters (gender sought, maximum distance, age range, denominations
 * and profile sharing) directly on the static SettingsFragment.currentUser. The edited user is
 * then saved through SettingManager when the activity is destroyed. onCreate wires the screen in a
 * fixed order: setupItems binds the views and makes sure currentUser is set, and every later part
 * reads it. Each filter change also sets SettingManager's current feed users type to -1. Distances
 * are stored in miles, while metric users see kilometres, converted by a factor of 1.6 in both
 * directions.
 */
package com.evroren.lib.ui.discovery;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.evroren.lib.BaseActivity;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.services.analitycs.AnalyticsTrackers;
import com.evroren.lib.ui.fragments.SettingsFragment;
import com.evroren.lib.ui.views.JTextView;
import com.evroren.lib.ui.views.seekbar.RangeSeekBar;
import com.evroren.lib.ui.views.seekbar.TextThumbSeekBar;
import com.evroren.lib.utils.AppUtils;
import com.velrotor.ui.R;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class DiscoveryActv extends BaseActivity {

    private ToggleButton maleToggle, femaleToggle;
    private JTextView distanceLabel;
    private TextThumbSeekBar distanceSeekBar;
    private SwitchButton distanceSwitch, shareProfileSwitch;
    private LinearLayout containerDenominations;
    private HashMap<String, CompoundButton> denominationsOptionsMap;

    /**
     * Maximum distance in miles. setupItems scales it to kilometres for metric users.
     */
    private int maxDistance = 400;
    /**
     * Factor used both ways: miles times it gives kilometres, and kilometres divided by it give
     * miles.
     */
    private float MILES_KM_COEF = 1.6f;
    /**
     * True when AppUtils reports the user's metric system as 1.
     */
    private boolean isMetricSystem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discovery_actv);
        // setupItems must run first, because the later parts use the views it binds and the user
        // it guarantees.
        setupItems();
        addToggleAction();
        addDistancePart();
        addAgePart();
        addDenominationPart();
        addShareProfilePart();
        backAction();
    }


    private void setupItems() {

        isMetricSystem = (AppUtils.getInstance().getUserMetricSystem(getApplicationContext()) == 1);
        if (isMetricSystem) {
            // The compound assignment narrows the float product back to int: 400 * 1.6 gives 640.
            maxDistance *= MILES_KM_COEF;
        }
        // settings - male/female
        maleToggle = (ToggleButton) findViewById(R.id.settings_male_toggle_button);
        femaleToggle = (ToggleButton) findViewById(R.id.settings_female_toggle_button);

        // settings - distance
        distanceLabel = (JTextView) findViewById(R.id.distance_label);
        distanceSwitch = (SwitchButton) findViewById(R.id.settings_distance_seekbar_switch);
        distanceSwitch.setBackColorRes(R.drawable.switch_button_selector);
        distanceSwitch.setThumbColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_pressed}},
                new int[]{Color.WHITE}));
        distanceSeekBar = (TextThumbSeekBar) findViewById(R.id.settings_distance_seekbar);
        containerDenominations = (LinearLayout) findViewById(R.id.denomination_filter_container);
        denominationsOptionsMap = new HashMap<>();

        shareProfileSwitch = (SwitchButton) findViewById(R.id.settings_share_profile);
        shareProfileSwitch.setBackColorRes(R.drawable.switch_button_selector);
        shareProfileSwitch.setThumbColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_pressed}},
                new int[]{Color.WHITE}));
        // Falls back to SettingManager's user only when currentUser is null, and then edits that
        // user.
        if (SettingsFragment.currentUser != null) {
            shareProfileSwitch.setChecked(SettingsFragment.currentUser.isSharingAllowed());
        } else {
            SettingsFragment.currentUser = SettingManager.getInstance().getCurrentUser();
            shareProfileSwitch.setChecked(SettingsFragment.currentUser.isSharingAllowed());
        }


    }

    private void addToggleAction() {
        // The value is lowercased, so "Female" also checks the female toggle. Any other non-null
        // value checks male, and null leaves both unchecked.
        String with = SettingsFragment.currentUser.getmWith() != null ? SettingsFragment.currentUser.getmWith().toLowerCase() : null;
        if(with != null && with.equals("female")) {
            femaleToggle.setChecked(true);
        } else if (with != null) {
            maleToggle.setChecked(true);
        }
        // Listeners are attached after the initial setChecked calls, so restoring the state
        // neither writes mWith nor resets the feed type.
        maleToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only checking acts: checking one toggle unchecks the other. A user who unchecks
                // both leaves mWith at its last value.
                if (isChecked) {
                    femaleToggle.setChecked(false);
                    SettingsFragment.currentUser.setmWith("male");
                    SettingManager.getInstance().setCurrentFeedUsersType(-1);
                }
            }
        });
        femaleToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    maleToggle.setChecked(false);
                    SettingsFragment.currentUser.setmWith("female");
                    SettingManager.getInstance().setCurrentFeedUsersType(-1);
                }

            }
        });
    }



    private void addDistancePart() {

        // The unit in the label follows the same metric flag that scales the seek bar.
        distanceLabel.setText(getResources().getString(R.string.Distance) + " (" + getResources().getString(isMetricSystem ? R.string.Km : R.string.Miles) + "):");

        distanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saved only when the drag ends, not on each progress step.
                SettingManager.getInstance().setCurrentFeedUsersType(-1);
                int distance = seekBar.getProgress();
                if (isMetricSystem) {
                    // Converts kilometres back to miles by truncation: 100 km gives 62.5 and is
                    // stored as 62.
                    distance = (int) (distance / MILES_KM_COEF);
                }
                // Writes both distance and distance_filter, so the two stay equal after a drag.
                SettingsFragment.currentUser.setDistance(Integer.toString(distance));
                SettingsFragment.currentUser.setDistance_filter(Integer.toString(distance));
            }
        });
        // The maximum is set before the progress, so a stored value above the default maximum
        // isn't clamped.
        distanceSeekBar.setMax(maxDistance);
        // Uses the switch's state from the layout. The setChecked at the end of this method
        // updates it through the listener.
        distanceSeekBar.setEnabled(distanceSwitch.isChecked());
        if (SettingsFragment.currentUser.isDistanceEnabled()) {
            int userDistance = SettingsFragment.currentUser.getDistanceInt();
            // Miles to kilometres with truncation: 33 miles gives 52.8 and is shown as 52.
            userDistance = isMetricSystem ? (int) (userDistance * MILES_KM_COEF) : userDistance;
            userDistance = Math.round(userDistance);
            // A negative stored distance starts the bar at zero.
            if(userDistance <= 0){
                userDistance = 0;
            }
            distanceSeekBar.setProgress(userDistance);
        }

        // Attached before the final setChecked, so restoring the user's state can run it and write
        // the distance again.
        distanceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingManager.getInstance().setCurrentFeedUsersType(-1);
                distanceSeekBar.setEnabled(buttonView.isChecked());

                if (!isChecked) {
                    // Turning the switch off stores "off" in distance only. distance_filter keeps
                    // its last number.
                    SettingsFragment.currentUser.setDistance("off");
                } else {
                    int distance = Math.round(distanceSeekBar.getProgress());
                    if (isMetricSystem) {
                        // Rounds instead of truncating: 100 km gives 62.5, stored as 63.
                        distance = Math.round(distanceSeekBar.getProgress() / MILES_KM_COEF);
                    }
                    SettingsFragment.currentUser.setDistance(String.valueOf(distance));
                    SettingsFragment.currentUser.setDistance_filter(String.valueOf(distance));
                }

            }
        });
        // Set settings distance part based on switch is on or off
        distanceSwitch.setChecked(SettingsFragment.currentUser.isDistanceEnabled());
    }

    private void addAgePart() {

        LinearLayout settingsAgeViewsContainer = (LinearLayout) findViewById(R.id.settings_age_views_container);
        // The age range is fixed at 18 to 60.
        RangeSeekBar<Integer> discreteSeekBar = new RangeSeekBar<Integer>(18, 60, this);
        discreteSeekBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The listener fires during a drag, so each step writes both ages and resets the feed
        // type.
        discreteSeekBar.setNotifyWhileDragging(true);
        discreteSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                SettingManager.getInstance().setCurrentFeedUsersType(-1);
                SettingsFragment.currentUser.setAge_from(Integer.toString(minValue));
                SettingsFragment.currentUser.setAge_to(Integer.toString(maxValue));
            }
        });
        discreteSeekBar.setSelectedMinValue(SettingsFragment.currentUser.getAgeFromValue());
        discreteSeekBar.setSelectedMaxValue(SettingsFragment.currentUser.getAgeToValue());
        settingsAgeViewsContainer.addView(discreteSeekBar);
    }

    private void addDenominationPart() {
        String[] religions = getResources().getStringArray(R.array.religions);
        // Indexed in parallel with religions: the localized name is shown, while the English name
        // is stored and used as the map key.
        String[] engReligions = AppUtils.getInstance().getEnglishFor(this, R.array.religions);

        // an empty denomination means every religion is selected
        if (TextUtils.isEmpty(SettingsFragment.currentUser.getDenomination().trim())) {
            SettingsFragment.currentUser.setDenomination(TextUtils.join(",", engReligions));
        }

        // Matching below is exact, so a stored "A, B" yields " B", which doesn't match "B".
        List<String> engReligionsNamesUserHas = Arrays.asList(SettingsFragment.currentUser.getDenomination().split(","));
        // Clears earlier rows so the list isn't duplicated.
        containerDenominations.removeAllViews();

        for (int i = 0; i < religions.length; i++) {
            {
                View rowView = LayoutInflater.from(this).inflate(R.layout.filter_row, null);
                JTextView religionNameTv = (JTextView) rowView.findViewById(R.id.religion_name);
                religionNameTv.setText(religions[i]);
                SwitchButton religionSwitch = (SwitchButton) rowView.findViewById(R.id.switch_religion);
                religionSwitch.setBackColorRes(R.drawable.switch_button_selector);
                religionSwitch.setThumbColor(new ColorStateList(
                        new int[][]{new int[]{android.R.attr.state_pressed}},
                        new int[]{Color.WHITE}));
                // Keyed by English name, so saveCurrentUser stores English names whatever the
                // display language.
                denominationsOptionsMap.put(engReligions[i], religionSwitch);
                religionSwitch.setChecked(engReligionsNamesUserHas.contains(engReligions[i]));
                containerDenominations.addView(rowView);
                // A divider follows every row, including the last.
                addDivider(containerDenominations);
            }
        }

    }

    protected void addDivider(LinearLayout layout) {

        View divider = new View(this);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        divider.setLayoutParams(params);
        divider.setBackgroundResource(R.drawable.filter_list_divider);
        layout.addView(divider);
    }

    private void addShareProfilePart() {

        shareProfileSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored as 1 or 0. The listener is attached after setupItems set the initial
                // state, so only user changes are logged to analytics.
                SettingsFragment.currentUser.setAllow_sharing(isChecked ? 1 : 0);
                String eventLabel = isChecked ? "user turned on share profile" : "user turned off share profile";
                AnalyticsTrackers.getInstance().gaEvent("user", eventLabel);
            }
        });
    }

    private void saveCurrentUser() {
        // Reads the switches in denominationsOptionsMap, filled in addDenominationPart.
        ArrayList<String> checkedOptions = AppUtils.getInstance().getCheckedOptions(denominationsOptionsMap);

        // If no switch is checked this stores an empty string, which the next opening treats as
        // every denomination selected.
        SettingsFragment.currentUser.setDenomination(TextUtils.join(",", checkedOptions));

        SettingManager.getInstance().setCurrentUser(SettingsFragment.currentUser);

    }

    private void backAction(){
        ImageView backButton = (ImageView) findViewById(R.id.button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Zero animations make the screen close without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saving on destroy stores the edits however the activity ends, whether by the back
        // button, the system back key or being finished.
        saveCurrentUser();
    }
}
