/*
 * Third profile step: picks a birthday. The DatePicker is limited to dates at least 18 years
 * before today and opens five years before that limit; each change writes the chosen date,
 * formatted with the pattern "d MMMM yyyy", into the text field. The next button sends the
 * picker's current date to the IStepCallback as month/day/year through onUserBirthDay, then calls
 * onNextStep. Whatever the picker holds is sent, including the opening date if the user never
 * moved it.
 */
package com.evroren.lib.ui.login.steps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.evroren.lib.ui.login.callback.IStepCallback;
import com.evroren.lib.ui.login.steps.base.BaseStepFragment;
import com.evroren.lib.utils.AppUtils;
import com.velrotor.ui.R;

import java.util.Calendar;

public class LoginStep3Fragment extends BaseStepFragment {

    private AppCompatButton nextStep;
    /**
     * Shows the chosen date as text; the value sent on click comes from datePicker, not from this
     * field.
     */
    private TextInputEditText inputEditText;
    private DatePicker datePicker;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_step_3, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nextStep        = view.findViewById(R.id.action);
        inputEditText   = view.findViewById(R.id.input);
        datePicker      = view.findViewById(R.id.date_picker);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // isAdded guards against setting up views of a fragment that is no longer attached.
        if(isAdded()){
            addDatePicker();
            addGoNextStep();
        }
    }

    // -----------------------------------------------------
    //
    // registerStepCallback
    //
    // ----------------------------------------------------
    @Override
    public void registerStepCallback(IStepCallback iStepCallback) {
        this.iStepCallback = iStepCallback;
    }

    // --------------------------------------------
    //
    // addDatePicker
    //
    // --------------------------------------------
    @SuppressLint("NewApi")
    private void addDatePicker(){
        // With Y as this year, the latest allowed date is today's day and month in year Y-18, and
        // the picker opens on the same day and month in Y-23.
        int defaultYearDiffCount = 5;
        Calendar today           = Calendar.getInstance();
        int latestYear           = today.get(Calendar.YEAR) - 18;
        int todayMonth           = today.get(Calendar.MONTH);
        int todayDay             = today.get(Calendar.DAY_OF_MONTH);

        Calendar atLeast18YearsOld = Calendar.getInstance();
        atLeast18YearsOld.set(Calendar.YEAR, latestYear);
        atLeast18YearsOld.set(Calendar.MONTH, todayMonth);
        atLeast18YearsOld.set(Calendar.DAY_OF_MONTH, todayDay);

        // init starts the picker on today, which lies past the limit set below; the listener
        // rebuilds a Calendar from the picked year, month and day, with the time of day taken from
        // now, and formats it for the input field.
        datePicker.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), new android.widget.DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(android.widget.DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // add vallue to input
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                inputEditText.setText(AppUtils.getInstance().millisecondsToDate(calendar.getTimeInMillis(), "d MMMM yyyy"));
            }
        });

        // The limit is set after init, so the listener is already attached when updateDate moves
        // the picker to the opening date.
        datePicker.setMaxDate(atLeast18YearsOld.getTimeInMillis());
        datePicker.updateDate(latestYear - defaultYearDiffCount, todayMonth, todayDay);
    }

    private void addGoNextStep(){
        nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a registered callback the click does nothing.
                if(iStepCallback != null) {
                    int day = datePicker.getDayOfMonth();
                    // DatePicker months run 0 to 11, so 1 is added. Example: month index 2 and day
                    // 7 give "3/7/" followed by the year, with no zero padding.
                    int month = datePicker.getMonth() + 1;
                    int year = datePicker.getYear();

                    iStepCallback.onUserBirthDay(month + "/" + day + "/" + year);
                    iStepCallback.onNextStep();
                }
            }
        });
    }
}
