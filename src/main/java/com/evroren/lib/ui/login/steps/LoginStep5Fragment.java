/*
 * Asks the user which gender they want shown, through two toggles that act as a single choice, and
 * passes the answer to the callback's onUserGenderShow before advancing. View lookup happens in
 * onViewCreated, and the listeners are added in onActivityCreated using those fields. Every toggle
 * change recomputes the button's enabled state. The click handler reads the toggles at press time
 * rather than keeping its own copy.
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

public class LoginStep5Fragment extends BaseStepFragment {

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
        return inflater.inflate(R.layout.fragment_login_step_5, container, false);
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
     * Turning one toggle on forces the other off, which triggers that toggle's listener as well,
     * so addCheckStatusButton runs twice for one tap. Turning woman on while man is on gives man
     * off, woman on and the button enabled. Turning off the sole checked toggle leaves neither
     * selected.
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
     * The button is disabled only when neither toggle is checked. Its state before the first
     * toggle change comes from the layout, since nothing here sets it earlier.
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
                    // The value falls back to female unless man is checked, so both off also sends
                    // female if the button was enabled.
                    String gender = "female";
                    if (manToggle.isChecked()) {
                        gender = "male";
                    }
                    iStepCallback.onUserGenderShow(gender);
                    iStepCallback.onNextStep();
                }
            }
        });
    }
}
