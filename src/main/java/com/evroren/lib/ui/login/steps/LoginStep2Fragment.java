/*
 * Second profile step: asks for the first name. Listeners are set up as in the email step, but
 * input counts as valid whenever it is not empty, so a string of spaces passes. The next button
 * follows that check on each edit, the keyboard's next action presses it, and a valid click hides
 * the soft keyboard before handing the text to the IStepCallback through onUserFirstName and then
 * onNextStep. Empty input shows a toast instead.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.evroren.lib.ui.login.callback.IStepCallback;
import com.evroren.lib.ui.login.steps.base.BaseStepFragment;
import com.evroren.lib.utils.KeyboardUtils;
import com.velrotor.ui.R;

public class LoginStep2Fragment extends BaseStepFragment {

    private AppCompatButton nextStep;
    private TextInputEditText inputEditText;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_step_2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both views must exist in fragment_login_step_2, since the listeners use them without
        // further lookup.
        nextStep      = view.findViewById(R.id.action);
        inputEditText = view.findViewById(R.id.input);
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
        // Until a callback is registered, a valid click only hides the keyboard.
        this.iStepCallback = iStepCallback;
    }

    private void addInputListener(){
        // on keyboard inout listener
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // callOnClick calls the listener even while the button is disabled, so the
                    // listener checks the input again.
                    nextStep.callOnClick();
                    return true;
                }
                return false;
            }
        });

        // on input listener
        inputEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Example: "" disables the button while " " enables it, because TextUtils.isEmpty
                // only tests length.
                if (isValidInput(s.toString())) {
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
                if (isValidInput(inputEditText.getText().toString())) {
                    // The keyboard is hidden first, before the callback moves on to the next step.
                    KeyboardUtils.hideSoftKeyboard(getActivity());
                    if(iStepCallback != null) {
                        iStepCallback.onUserFirstName(inputEditText.getText().toString());
                        iStepCallback.onNextStep();
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.login_step_2_field_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private boolean isValidInput(String name){
        // True for any text of length one or more; null or empty gives false.
        return !TextUtils.isEmpty(name);
    }
}
