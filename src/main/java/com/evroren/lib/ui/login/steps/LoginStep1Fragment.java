/*
 * First of the profile steps: asks for an email address. The next button is enabled or disabled on
 * each edit by the same check the click uses, an empty test followed by Android's
 * Patterns.EMAIL_ADDRESS, and the keyboard's next action presses that button. A valid email is
 * handed to the registered IStepCallback through onUserEmail followed by onNextStep; an invalid
 * one shows a toast. Views are found in onViewCreated and listeners attached in onActivityCreated,
 * which the framework calls after it.
 */
package com.evroren.lib.ui.login.steps;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.AppCompatButton;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.evroren.lib.ui.login.callback.IStepCallback;
import com.evroren.lib.ui.login.steps.base.BaseStepFragment;
import com.velrotor.ui.R;

public class LoginStep1Fragment extends BaseStepFragment {

    private AppCompatButton nextStep;
    private TextInputEditText inputEditText;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_step_1, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both views must exist in fragment_login_step_1, since addInputListener and addGoNextStep
        // call methods on them directly.
        nextStep        = view.findViewById(R.id.action);
        inputEditText   = view.findViewById(R.id.input);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // isAdded guards against wiring listeners for a fragment that is no longer attached.
        if(isAdded()){
            addInputListener();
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
        // Stores the callback in the field inherited from BaseStepFragment; until one is
        // registered, a valid click does nothing.
        this.iStepCallback = iStepCallback;
    }

    private void addInputListener(){
        // on keyboard inout listener
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // callOnClick runs the click listener directly even while the button is
                    // disabled, which is why the listener checks the email again.
                    nextStep.callOnClick();
                    return true;
                }
                // Other editor actions are left to the system's default handling.
                return false;
            }
        });

        // on input listener
        inputEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (isValidEmail(s.toString())) {
                    if(nextStep != null)
                        nextStep.setEnabled(true);
                    
                } else {
                    if(nextStep != null)
                        nextStep.setEnabled(false);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });
    }

    private void addGoNextStep(){
        nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isValidEmail(inputEditText.getText().toString())) {
                    if(iStepCallback != null) {
                        // The email is passed before onNextStep so the callback already holds it
                        // when it moves on.
                        iStepCallback.onUserEmail(inputEditText.getText().toString());
                        iStepCallback.onNextStep();
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.login_step_1_email_err), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private boolean isValidEmail(String email){
        // Empty or null text fails before the pattern is tried.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
