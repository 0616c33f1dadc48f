/*
 * Collects the user's gender from two toggles that act as a single choice and reports it to the
 * step callback when the action button is pressed. Views are looked up in onViewCreated and
 * listeners are attached in onActivityCreated, so the listener setup relies on the view fields
 * already being filled. Each toggle change re-evaluates whether the button is enabled. A click
 * sends the gender string and then asks the callback to move to the next step.
 */
package com.evroren.lib.ui.login.steps;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.evroren.lib.ui.login.callback.IStepCallback;
import com.evroren.lib.ui.login.steps.base.BaseStepFragment;
import com.velrotor.ui.R;

public class LoginStep4Fragment extends BaseStepFragment {

    private AppCompatButton nextStep;
    private ToggleButton womanToggle;
    private ToggleButton manToggle;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_step_4, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.nextStep = view.findViewById(R.id.action);
        this.womanToggle = view.findViewById(R.id.woman_toggle);
        this.manToggle = view.findViewById(R.id.man_toggle);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isAdded()) {
            addToggleAction();
            addGoNextStep();
        }

    }

    @Override
    public void registerStepCallback(IStepCallback stepCallback) {
        this.iStepCallback = stepCallback;
    }

    /**
     * Checking one toggle unchecks the other, and that setChecked(false) fires the other listener
     * too, so the button state is recomputed twice. For example, checking man while woman is on
     * ends with woman off, man on and the button enabled. Unchecking the only checked toggle
     * leaves both off and disables the button.
     */
    private void addToggleAction() {
        this.manToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    womanToggle.setChecked(false);
                }
                addCheckStatusButton();
            }
        });
        this.womanToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    manToggle.setChecked(false);
                }
                addCheckStatusButton();
            }
        });
    }

    /**
     * Enables the button when at least one toggle is checked and disables it when both are off.
     * Until a toggle first changes, the button keeps whatever state the layout gives it.
     */
    private void addCheckStatusButton() {
        if (!manToggle.isChecked() && !womanToggle.isChecked()) {
            if (null != nextStep) nextStep.setEnabled(false);
        } else {
            if (null != nextStep) nextStep.setEnabled(true);
        }
    }

    private void addGoNextStep() {
        this.nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != iStepCallback) {
                    // Any state other than man checked reports female, including both toggles off
                    // if the button happened to be enabled then.
                    String gender = "female";
                    if (manToggle.isChecked()) {
                        gender = "male";
                    }
                    iStepCallback.onUserGender(gender);
                    iStepCallback.onNextStep();
                }
            }
        });
    }
}
