/*
 * Lets a user pick their roots from a wheel of localized religion labels, then saves the matching
 * English value on the stored current user and sends it to the server. controlPickerChooser
 * records the chosen index, and the Next button maps it to English through PersistentData, stores
 * the user through SettingManager, and uploads it with updateUser. Only an "ok" response moves on
 * to MainVelroTorActivity.
 */
package com.evroren.lib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.evroren.lib.BaseActivity;
import com.evroren.lib.manager.PersistentData;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.CurrentUserResponse;
import com.evroren.lib.net.VelroTorUpdateUserRequestProcessor;
import com.velrotor.ui.R;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class VelroTorReligiousChooserActivity extends BaseActivity {

    /**
     * Index into the religions array. It starts at 0 to match the picker's initial value, so
     * pressing Next without scrolling saves the first entry.
     */
    private int pickerPosition = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_religious_selector);
        controlPickerChooser();
        Button nextButton = (Button) findViewById(R.id.activity_religous_selector_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CurrentUser user = SettingManager.getInstance().getCurrentUser();
                // The user is saved locally before the request is sent, so the new value stays
                // stored even if the upload fails.
                user.setHowJew(PersistentData.getInstance().getEnglishForStatus(VelroTorReligiousChooserActivity.this, R.array.religions, pickerPosition));
                SettingManager.getInstance().setCurrentUser(user);
                updateUser(user);
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void controlPickerChooser() {
        String[] arrayForPicker = getResources().getStringArray(R.array.religions);
        NumberPicker mPicker = (NumberPicker) findViewById(R.id.religious_picker);
        mPicker.setMinValue(0);
        // setDisplayedValues needs at least max - min + 1 entries, so the localized array must be
        // at least as long as the English statuses.
        mPicker.setMaxValue(PersistentData.getInstance().getEnglishStatuses(this, R.array.religions).length - 1);//number of the array
        mPicker.setDisplayedValues(arrayForPicker);
        mPicker.setValue(0);
        // Without wrapping, the wheel stops at the first and last entries.
        mPicker.setWrapSelectorWheel(false);
        mPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);//make so that keyboard doesn't appear
        mPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Only records the index; nothing is saved until Next is pressed.
                pickerPosition = newVal;
            }
        });
    }


    private void enterNextActivity() {
        Intent intent = new Intent(this, MainVelroTorActivity.class);
        // Tells MainVelroTorActivity this user has just finished signup.
        intent.putExtra("user_is_new", true);
        startActivity(intent);
        // Finishing removes the chooser from the back stack.
        finish();
        overridePendingTransition(0, R.anim.activity_slide_right);
    }



    public void updateUser(CurrentUser user) {
        // The overlay stays until one of the listener callbacks hides it.
        showFullScreenLoading(getString(R.string.updating_message));

        getSpiceManager().execute(new VelroTorUpdateUserRequestProcessor(user, this, false), new RequestListener<CurrentUserResponse>() {

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // After a failure the overlay is hidden and the user stays here, so Next can be
                // pressed again.
                if (!isFinishing()) {
                    hideFullScreenLoading();
                }
            }

            @Override
            public void onRequestSuccess(final CurrentUserResponse response) {
                // Results that arrive while the activity is finishing are ignored.
                if (isFinishing()) {
                    return;
                }

                // Any status other than "ok" only hides the overlay. On success enterNextActivity
                // finishes this activity before hideFullScreenLoading runs.
                if (response != null && response.getStatus().equals("ok")) {
                    enterNextActivity();
                }
                hideFullScreenLoading();
            }
        });
    }

}
