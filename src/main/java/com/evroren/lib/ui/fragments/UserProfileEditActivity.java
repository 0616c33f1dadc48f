/*
 * Hosts the profile edit fragment in the container_edit layout and wires the back and done buttons
 * to it. onCreate looks up the views and creates a fragment, attaches the click listeners, then
 * either adds that fragment or swaps the field to the one the fragment manager restored. Because
 * the listeners read editFragment only when clicked, they reach whichever fragment is on screen.
 * Both buttons ask the fragment to save only when hasInternetConnection(false) passes, and
 * activity results that carry data are forwarded to the fragment.
 */
package com.evroren.lib.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.evroren.lib.BaseActivity;
import com.velrotor.ui.R;

public class UserProfileEditActivity extends BaseActivity {

    private UserProfileEditFragment editFragment;

    private Button done_button;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);

        // setupItems must run first, because the two listener methods dereference the button
        // fields it fills.
        setupItems();
        backAction();
        doneButtonAction();

        changeContainer(savedInstanceState);
    }

    private void setupItems() {
        editFragment = new UserProfileEditFragment();
        backButton = (ImageView) findViewById(R.id.button_back);
        done_button = (Button) findViewById(R.id.done_button);
    }

    private void changeContainer(Bundle savedInstanceState) {
        // Adds the fragment only on a fresh start. After re-creation the fragment manager restores
        // the earlier one, so adding again would stack a second copy; the buttons use that one.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container_edit,
                    editFragment).commit();
        } else {
            editFragment = (UserProfileEditFragment) getFragmentManager().findFragmentById(R.id.container_edit);
        }
    }

    private void backAction() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both buttons run the same check, and when it fails the click does nothing more
                // here.
                if (hasInternetConnection(false)) {
                    editFragment.saveData();
                }
            }
        });
    }

    private void doneButtonAction() {
        done_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasInternetConnection(false)) {
                    editFragment.saveData();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results without an Intent are not passed on. The null check on editFragment also covers
        // a restore where findFragmentById finds nothing.
        if (editFragment != null && data != null) {
            editFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

}
