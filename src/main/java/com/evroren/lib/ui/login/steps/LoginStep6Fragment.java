/*
 * Shows a wheel of religion labels, remembers the selected index, and on the action button hands
 * the callback the English value for that index before asking it to advance. The picker is
 * configured in onActivityCreated, after onViewCreated has found the views. The change listener
 * keeps position in step with the wheel.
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
import android.widget.NumberPicker;

import com.evroren.lib.manager.PersistentData;
import com.evroren.lib.ui.login.callback.IStepCallback;
import com.evroren.lib.ui.login.steps.base.BaseStepFragment;
import com.github.stephenvinouze.materialnumberpickercore.MaterialNumberPicker;
import com.velrotor.ui.R;

public class LoginStep6Fragment extends BaseStepFragment {

    private AppCompatButton nextStep;
    private MaterialNumberPicker numberPicker;

    /**
     * Index last chosen on the picker. It starts at 0 to match the initial setValue(0), so
     * pressing the button without scrolling reports entry 0.
     */
    private int position = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_step_6, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.nextStep = view.findViewById(R.id.action);
        this.numberPicker = view.findViewById(R.id.number_picker);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isAdded()) {
            addNumberPickerData();
            addGoNextStep();
        }
    }

    @Override
    public void registerStepCallback(IStepCallback stepCallback) {
        this.iStepCallback = stepCallback;
    }

    private void addNumberPickerData() {
        String[] labels = getResources().getStringArray(R.array.religions);
        this.numberPicker.setMinValue(0);
        // The upper bound is one less than the length of the array PersistentData returns for the
        // religions resource; with five entries the range is 0 to 4.
        this.numberPicker.setMaxValue(PersistentData.getInstance().getEnglishStatuses(getContext(), R.array.religions).length - 1);
        this.numberPicker.setDisplayedValues(labels);
        this.numberPicker.setValue(0);
        this.numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                position = newVal;

            }
        });
    }

    private void addGoNextStep() {
        this.nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != iStepCallback) {
                    // The index, not the displayed label, is turned into the value sent, by
                    // looking it up through PersistentData in the same array resource.
                    iStepCallback.onUserHowJew(PersistentData.getInstance().getEnglishForStatus(getActivity(), R.array.religions, position));
                    iStepCallback.onNextStep();
                }
            }
        });
    }
}
