/*
 * Builds the settings screen, wires each option row to its action, and keeps the signed-in user's
 * settings in step with the server. When the host activity is created, the user is loaded from
 * SettingManager into the shared static currentUser, and a clone is kept in oldUserState as a
 * baseline. checkUserSave (on logout and on detach) and the logout dialog compare the two and ask
 * the main activity to save when they differ. The incognito switch opens a separate screen whose
 * result, under request code 2, is pushed to the server through the host activity's RoboSpice
 * SpiceManager. A local "user_changed" broadcast registered in onAttach refreshes the
 * VIP-dependent rows. Logout, deactivate and delete each pass through a confirmation dialog before
 * their request runs.
 */
package com.evroren.lib.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.evroren.lib.BaseActivity;
import com.evroren.lib.BaseFragment;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.BasicStatusResponse;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.CurrentUserResponse;
import com.evroren.lib.net.CheckIncognitoRequest;
import com.evroren.lib.net.DeactivateAccountRequest;
import com.evroren.lib.net.DeleteAccountRequest;
import com.evroren.lib.net.VelroTorUpdateIncognitoModeRequest;
import com.evroren.lib.net.LogoutRequest;
import com.evroren.lib.ui.MainVelroTorActivity;
import com.evroren.lib.ui.PushSettingsActivity;
import com.evroren.lib.ui.buy.ProfileInvisibility;
import com.evroren.lib.ui.buy.ProfileVip;
import com.evroren.lib.ui.discovery.DiscoveryActv;
import com.evroren.lib.ui.referral.ReferralScreen;
import com.evroren.lib.utils.AppUtils;
import com.evroren.lib.utils.Log;
import com.velrotor.ui.R;
import com.velrotor.ui.components.silentswitch.SwitchSilentCheck;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;
import com.octo.android.robospice.request.listener.RequestListener;

/**
 * Lifecycle order matters: onAttach registers the receiver, onCreateView inflates and caches the
 * views, and only then does onActivityCreated load the user and wire every row, since the setters
 * read both rootView and currentUser.
 */
public class SettingsFragment extends BaseFragment{

    /**
     * Working copy of the user, static and public, so it outlives this instance and is shared with
     * any other code that reads the field. Click handlers write it back to SettingManager before
     * opening the discovery or push screens. onActivityResult and a successful save during logout
     * replace it.
     */
    public static CurrentUser currentUser;
    /**
     * Snapshot cloned right after loading. It is the baseline for objectsAreEquals and for the
     * equals check in dialogLogout. If clone throws, the field keeps whatever it held before,
     * which may be null.
     */
    private static CurrentUser oldUserState;

    /**
     * Incognito switch; its checked state is kept equal to currentUser.getInvisible() > 0 on
     * resume, on setup and after the incognito screen returns.
     */
    private SwitchSilentCheck swIncognito;

    private Button goToDiscovery;
    private Button goToPushNotifications;
    private View rootView;
    /**
     * Host activity saved in onAttach; dialogs, transition overrides and the full-screen loading
     * overlay use it.
     */
    private Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // Registered on the application context's LocalBroadcastManager; onDetach unregisters from
        // the same manager, so each attach is paired with one detach.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(brUserChanged,
                new IntentFilter("user_changed"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_settings_new_design, container, false);
        // Must run here, before onActivityCreated, because the action setters use swIncognito and
        // both cached buttons.
        setupItems(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the switch when returning from another screen, as currentUser may have been
        // replaced meanwhile; both null checks cover a resume before setup or before the user was
        // loaded.
        if (swIncognito != null && currentUser != null)
            swIncognito.setCheckSilently(currentUser.getInvisible() > 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity != null && isAdded()) {
            // Runs first because every setter after it reads currentUser, for example is_vip for
            // row visibility and invisible for the switch.
            getCurrentUser();
            setGoToDiscovery();
            setGoToPushNotifications();
            setGoToVip();
            setGoReferralVip();
            setGoToShare();
            setIncognitoSilent();
            setGoToHelp();
            setGoToContact();
            setLogoutAction();
            setAccountDeactivateAction();
            setAccountDeleteAction();
            ((BaseActivity) getActivity()).checkShowVipPopupOrReferral(1);
        }
    }

    private void setupItems(View rootView) {
        swIncognito = (SwitchSilentCheck) rootView.findViewById(R.id.settings_edit_incognito);
        swIncognito.setBackColorRes(R.drawable.switch_button_selector);
        // One state spec, pressed, mapped to white, used as the switch thumb tint.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed}
                },
                new int[]{
                        Color.WHITE
                }
        );
        swIncognito.setThumbColor(colorStateList);
        goToDiscovery = (Button) rootView.findViewById(R.id.settings_discovery_settings_button);
        goToPushNotifications = (Button) rootView.findViewById(R.id.settings_push_notifications_button);

    }

    /**
     * The empty-distance fill-in happens before the clone, so the snapshot contains it too and it
     * does not count as a change. Example: distance "" and distance_filter "50" give "50" in both
     * copies, and objectsAreEquals still sees them as equal on distance.
     */
    private void getCurrentUser() {
        currentUser = SettingManager.getInstance().getCurrentUser();
        // TextUtils.isEmpty is true for both null and "", so either case is filled from
        // distance_filter.
        if (TextUtils.isEmpty(currentUser.getDistance())) {
            currentUser.setDistance(currentUser.getDistance_filter());
        }
        try {
            // Clone taken after all adjustments; later edits to currentUser do not reach this
            // baseline through the snapshot's own fields.
            oldUserState = (CurrentUser) currentUser.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    private void setGoToDiscovery() {
        goToDiscovery.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the edited copy first so the discovery screen starts from the current
                // values, not the last saved ones.
                SettingManager.getInstance().setCurrentUser(currentUser);
                Intent intent = new Intent(activity, DiscoveryActv.class);
                startActivity(intent);
                // Passing 0 for both animations switches off the transition animation for this
                // screen change.
                activity.overridePendingTransition(0, 0);
            }
        });
    }

    private void setGoToPushNotifications() {
        goToPushNotifications.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same write-back as the discovery button, so the push settings screen sees
                // unsaved edits.
                SettingManager.getInstance().setCurrentUser(currentUser);
                Intent intent = new Intent(getActivity(), PushSettingsActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * Called from onActivityCreated and again from the broadcast receiver; each call sets a fresh
     * listener and recomputes visibility from is_vip.
     */
    private void setGoToVip() {
        Button goToVip = (Button) rootView.findViewById(R.id.settings_govip_button);
        FrameLayout vipLayout = (FrameLayout) rootView.findViewById(R.id.settings_govip_layout);
        goToVip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0 is not handled by onActivityResult beyond its first line, so
                // returning from this screen only reloads currentUser from SettingManager.
                startActivityForResult(ProfileVip.getIntent(getActivity(), 0), 0);
                activity.overridePendingTransition(0, 0);
            }
        });
        // Example: is_vip 1 hides the upgrade row; is_vip 0 shows it.
        vipLayout.setVisibility(currentUser.getIs_vip() > 0 ? View.GONE : View.VISIBLE);
    }

    private void setGoReferralVip() {
        Button goToReferral = (Button) rootView.findViewById(R.id.settings_referral_button);
        FrameLayout referralLayout = (FrameLayout) rootView.findViewById(R.id.settings_referral_layout);
        goToReferral.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ReferralScreen.openScreen(getActivity());
            }
        });
        // Same rule as the upgrade row: hidden for users with is_vip above 0.
        referralLayout.setVisibility(currentUser.getIs_vip() > 0 ? View.GONE : View.VISIBLE);
    }

    private void setGoToShare() {
        View shareView = rootView.findViewById(R.id.settings_share_with_friends);
        // Every option row reuses one layout with the same button and image ids, so lookups are
        // scoped to the row view to hit the right row.
        Button goToShare = (Button) shareView.findViewById(R.id.settings_options_button);
        ImageView shareImage = (ImageView) shareView.findViewById(R.id.settings_options_image);
        shareImage.setImageResource(R.drawable.settings_share_button);
        goToShare.setText(getString(R.string.ShareWithFriends));
        goToShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.getInstance().shareAction(getActivity(), getResources().getString(R.string.velrotor_on_android_text));
            }
        });
        // Opposite rule to the upgrade and referral rows. Example: is_vip 0 hides sharing and
        // shows upgrade and referral; is_vip 1 shows sharing and hides the other two.
        shareView.setVisibility(currentUser.getIs_vip() < 1 ? View.GONE : View.VISIBLE);
    }

    private void setIncognitoSilent() {
        // The switch state is set before the listener is attached.
        swIncognito.setCheckSilently(currentUser.getInvisible() > 0);
        swIncognito.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (currentUser != null) {
                    Intent intent = new Intent(getActivity(), ProfileInvisibility.class);
                    intent.putExtra("profile_invisibility_is_on", isChecked);
                    intent.putExtra("profile_invisibility_is_already_bought", currentUser.getCan_be_invisible() > 0);

                    if (currentUser.getCan_be_invisible() > 0) {
                        currentUser.setInvisible(isChecked ? 1 : 0);
                    }
                    // Request code 2 is the one onActivityResult treats as the incognito result.
                    startActivityForResult(intent, 2);
                    activity.overridePendingTransition(0, 0);
                }
            }
        });
    }

    private void setGoToHelp() {
        View helpView = rootView.findViewById(R.id.settings_help_button);
        Button goToHelp = (Button) helpView.findViewById(R.id.settings_options_button);
        ImageView helpImage = (ImageView) helpView.findViewById(R.id.settings_options_image);
        helpImage.setImageResource(R.drawable.settings_help_button);
        goToHelp.setText(getString(R.string.Help));
        goToHelp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help address comes from string resources and opens through ACTION_VIEW in
                // whatever app handles the link.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.help_url)));
                startActivity(browserIntent);
                getActivity().overridePendingTransition(0, 0);
            }
        });
    }

    private void setGoToContact() {
        View contactView = rootView.findViewById(R.id.settings_contact_button);
        Button goToContact = (Button) contactView.findViewById(R.id.settings_options_button);
        ImageView contactImage = (ImageView) contactView.findViewById(R.id.settings_options_image);
        contactImage.setImageResource(R.drawable.settings_contact_button);
        goToContact.setText(getString(R.string.Contact));
        goToContact.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subject is built as app name, a version label and the support text, separated by
                // spaces; the body is passed as null.
                StringBuilder messageBuilder = new StringBuilder();
                messageBuilder.append(getResources().getString(R.string.velrotor_on_android) + " ");
                if (!TextUtils.isEmpty("v4.50.360")) {
                    messageBuilder.append("v4.50.360" + " ");
                }
                messageBuilder.append(getResources().getString(R.string.support));
                // Uses the support address from resources through sendEmailToSupport.
                sendEmailToSupport(messageBuilder.toString(), null);
            }
        });
    }

    private void setLogoutAction() {
        View logoutView = rootView.findViewById(R.id.settings_logout_button);
        Button logoutButton = (Button) logoutView.findViewById(R.id.settings_options_button);
        ImageView logoutImage = (ImageView) logoutView.findViewById(R.id.settings_options_image);
        logoutImage.setImageResource(R.drawable.settings_logout_button);
        logoutButton.setText(getString(R.string.Logout));
        logoutButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests a save of changed fields before the dialog opens; the OK handler then
                // checks for changes again with CurrentUser.equals.
                checkUserSave();
                dialogLogout();
            }
        });
    }

    private void setAccountDeactivateAction() {
        View deactivateView = rootView.findViewById(R.id.settings_deactivate_account_button);
        Button deactivateButton = (Button) deactivateView.findViewById(R.id.settings_options_button);
        ImageView deactivateImage = (ImageView) deactivateView.findViewById(R.id.settings_options_image);
        deactivateImage.setImageResource(R.drawable.settings_deactivate_button);
        deactivateButton.setText(getString(R.string.Deactivate));
        deactivateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only opens the confirmation; the request is sent from the dialog's Yes button.
                dialogAccountDeactivate();
            }
        });
    }


    private void setAccountDeleteAction() {
        View deleteView = rootView.findViewById(R.id.settings_delete_account_button);
        Button deleteButton = (Button) deleteView.findViewById(R.id.settings_options_button);
        ImageView deleteImage = (ImageView) deleteView.findViewById(R.id.settings_options_image);
        deleteImage.setImageResource(R.drawable.settings_delete_button);
        deleteButton.setText(getString(R.string.DeleteAccount));
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only opens the confirmation; the delete request is sent from the dialog's Yes
                // button.
                dialogDeleteAccount();
            }
        });
    }

    /**
     * Confirms logout. On OK, if the working copy differs from the snapshot, it shows loading,
     * asks the main activity to save, and waits on the pending save request before logging out. If
     * they are equal, it logs out at once. Every outcome of the save, whether not found, failure
     * or success, still reaches doLogout.
     */
    @SuppressWarnings("deprecation")
    private void dialogLogout() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.Logout));
        builder.setMessage(getString(R.string.LogoutConfirmation));
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Cast to the main activity because updateUserAccount and showSimpleScreenLoading
                // are called on it.
                final MainVelroTorActivity activity = (MainVelroTorActivity) getActivity();
                if (!oldUserState.equals(currentUser)) {
                    activity.showSimpleScreenLoading();
                    activity.updateUserAccount(currentUser);

                    // addListenerIfPending attaches this listener only to a running request of
                    // this class under this cache key. When none is running, onRequestNotFound
                    // fires, so logout still proceeds.
                    PendingRequestListener listener = new PendingRequestListener<CurrentUserResponse>() {

                        @Override
                        public void onRequestNotFound() {
                            // isAdded guards against acting after the fragment has left its
                            // activity; when detached, nothing happens, including no logout.
                            if (isAdded()) {
                                Log.i("update_user_info request not found");
                                doLogout(activity);
                            }
                        }

                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            if (isAdded()) {
                                Log.i("update_user_info is failed");
                                doLogout(activity);
                            }
                        }

                        @Override
                        public void onRequestSuccess(CurrentUserResponse currentUserResponse) {
                            if (isAdded()) {
                                if (currentUserResponse.getPayload() != null) {
                                    Log.i("update_user_info finished successfully");
                                    // A non-null payload replaces the shared working copy before
                                    // logout; a null payload keeps the local one.
                                    currentUser = currentUserResponse.getPayload();
                                }
                                doLogout(activity);
                            }
                        }
                    };

                    ((BaseActivity) getActivity()).getSpiceManager().addListenerIfPending(CurrentUserResponse.class, "update_user_info", listener);
                } else {
                    doLogout(activity);
                }


            }
        }
        );
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        android.support.v7.app.AlertDialog dialog = builder.create();
        // Together with setCancelable(false), the dialog can only be closed through its two
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setIconAttribute(android.R.attr.alertDialogIcon);
        dialog.show();
    }

    @SuppressWarnings("deprecation")
    private void doLogout(@Nullable final Activity activity) {
        // With no activity nothing is sent. A failed logout request only hides the loading screen
        // of the save path, and only an "ok" status ends the session.
        if (activity != null) {
            ((BaseActivity) activity).getSpiceManager().execute(new LogoutRequest(activity),
                    new RequestListener<BasicStatusResponse>() {
                        // Hides the overlay only while still attached, since the callback may
                        // arrive after the user has left the screen.
                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            if (isAdded()) {
                                ((BaseActivity) activity).hideFullScreenLoading();
                            }
                        }

                        @Override
                        public void onRequestSuccess(BasicStatusResponse basicStatusResponse) {
                            if (isAdded()) {
                                if (basicStatusResponse != null) {
                                    if (basicStatusResponse.getStatus().equals("ok")) {
                                        ((BaseActivity) activity).logout(true);
                                    }
                                }
                            }
                        }
                    }
            );
        }
    }


    /**
     * Confirms deactivation. Yes sends the request only when hasInternetConnection returns true,
     * showing a loading overlay first. On failure the overlay is hidden. On an "ok" status the
     * overlay is hidden and the session is ended with logout(true). Any other status or a null
     * response leaves both unchanged.
     */
    @SuppressWarnings("deprecation")
    private void dialogAccountDeactivate() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.DeactivateAccount))
                .setMessage(getString(R.string.DeactivateConfirmation))
                .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // No request and no overlay when the connection check fails; the dialog is
                        // already dismissed.
                        if (((BaseActivity) getActivity()).hasInternetConnection(false)) {
                            ((BaseActivity) activity).showFullScreenLoading(getString(R.string.loading));
                            ((BaseActivity) getActivity()).getSpiceManager().execute(new DeactivateAccountRequest(getActivity()),
                                    new RequestListener<BasicStatusResponse>() {
                                        @Override
                                        public void onRequestFailure(SpiceException spiceException) {
                                            if (isAdded()) {
                                                ((BaseActivity) activity).hideFullScreenLoading();
                                            }
                                        }

                                        @Override
                                        public void onRequestSuccess(BasicStatusResponse basicStatusResponse) {
                                            if (isAdded()) {
                                                if (basicStatusResponse != null) {
                                                    // Only the exact status string "ok" ends the
                                                    // session.
                                                    if (basicStatusResponse.getStatus().equals("ok")) {
                                                        ((BaseActivity) activity).hideFullScreenLoading();
                                                        ((BaseActivity) getActivity()).logout(true);
                                                    }
                                                }
                                            }
                                        }
                                    }
                            );
                        }

                    }
                }
        )
                .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setIconAttribute(android.R.attr.alertDialogIcon);
        dialog.show();
    }

    /**
     * Confirmation and request flow identical to deactivation, with delete texts and
     * DeleteAccountRequest; the overlay is hidden only on failure or an "ok" status.
     */
    @SuppressWarnings("deprecation")
    private void dialogDeleteAccount() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.DeleteAccount))
                .setMessage(getString(R.string.DeleteAccountConfirmation))
                .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // With no connection, the Yes button only closes the dialog.
                        if (((BaseActivity) getActivity()).hasInternetConnection(false)) {
                            ((BaseActivity) activity).showFullScreenLoading(getString(R.string.loading));
                            ((BaseActivity) getActivity()).getSpiceManager().execute(new DeleteAccountRequest(getActivity()),
                                    new RequestListener<BasicStatusResponse>() {
                                        @Override
                                        public void onRequestFailure(SpiceException spiceException) {
                                            if (isAdded()) {
                                                ((BaseActivity) activity).hideFullScreenLoading();
                                            }
                                        }

                                        @Override
                                        public void onRequestSuccess(BasicStatusResponse basicStatusResponse) {
                                            if (isAdded()) {
                                                if (basicStatusResponse != null) {
                                                    // Only the exact status string "ok" hides the
                                                    // overlay and logs out.
                                                    if (basicStatusResponse.getStatus().equals("ok")) {
                                                        ((BaseActivity) activity).hideFullScreenLoading();
                                                        ((BaseActivity) getActivity()).logout(true);
                                                    }
                                                }
                                            }
                                        }
                                    }
                            );
                        }

                    }
                }
        )
                .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setIconAttribute(android.R.attr.alertDialogIcon);
        dialog.show();
    }

    /**
     * Delegates to AppUtils with the support address from resources; the subject and body are
     * passed through unchanged.
     */
    private void sendEmailToSupport(String subject, String body) {
        AppUtils.getInstance().sendEmail(getActivity(), subject, body, getString(R.string.support_email));
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // Runs for every request code, so returning from any started screen replaces the working
        // copy with the one SettingManager holds.
        currentUser = SettingManager.getInstance().getCurrentUser();
        // 2 is the incognito request; result 20 means incognito was turned on
        if (requestCode == 2) {
            // Example: resultCode 20 gives true, so the switch is checked and invisible becomes 1;
            // any other code, including a cancelled screen, gives false and 0.
            boolean result = resultCode == 20;
            swIncognito.setCheckSilently(result);
            currentUser.setInvisible(result ? 1 : 0);

            // The server is updated only when SettingManager's user can be invisible; otherwise
            // only the local flag and switch change.
            if (SettingManager.getInstance().getCurrentUser().getCan_be_invisible() > 0) {
                final BaseActivity activity = (BaseActivity) getActivity();
                activity.showFullScreenLoading(getString(R.string.updating_message));

                // Sends the switch state just set from the result, so the request matches the
                // value stored in currentUser.
                VelroTorUpdateIncognitoModeRequest request = new VelroTorUpdateIncognitoModeRequest(swIncognito.isChecked(), activity);
                activity.getSpiceManager().execute(request, new RequestListener<CurrentUserResponse>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        if (isAdded()) {
                            activity.hideFullScreenLoading();
                        }
                    }

                    @Override
                    public void onRequestSuccess(CurrentUserResponse currentUserResponse) {
                        if (isAdded()) {
                            // Clears cached incognito-check results so the next check asks the
                            // server again.
                            activity.getSpiceManager().removeDataFromCache(CheckIncognitoRequest.class);
                            // With no payload, the local values set above stay as they are and
                            // only the overlay is removed.
                            if (currentUserResponse.getPayload() == null) {
                                activity.hideFullScreenLoading();
                                return;
                            }
                            // Example: local can_be_invisible 1 and server can_be_invisible 0 with
                            // invisible 0 shows the toast and unchecks the switch to match the
                            // server.
                            if (currentUserResponse.getPayload().getCan_be_invisible() == 0 && currentUser.getCan_be_invisible() > 0) {
                                Toast.makeText(getActivity().getApplicationContext(), "It seems that your subscription was not validated by the server.", Toast.LENGTH_LONG).show();
                                swIncognito.setCheckSilently((currentUserResponse.getPayload().getInvisible() > 0));
                            }
                            // Server values then overwrite both flags and are stored in
                            // SettingManager, so later reads match the server.
                            currentUser.setCan_be_invisible(currentUserResponse.getPayload().getCan_be_invisible());
                            currentUser.setInvisible(currentUserResponse.getPayload().getInvisible());
                            SettingManager.getInstance().setCurrentUser(currentUser);

                            activity.hideFullScreenLoading();
                        }
                    }
                });
            }
        }
    }

    /**
     * Asks the main activity to save the working copy whenever objectsAreEquals reports a
     * difference, including when either copy is null.
     */
    private void checkUserSave() {
        if (!objectsAreEquals()) {
            ((MainVelroTorActivity) getActivity()).updateUserAccount(currentUser);
        }
    }

    /**
     * Compares ten fields of the snapshot and the working copy: object fields with equals, the
     * rest with ==. Any other fields are not compared. Returns false when either object is null,
     * which callers treat as changed.
     */
    public boolean objectsAreEquals() {
        if (oldUserState != null && currentUser != null) {
            return oldUserState.getDistance().equals(currentUser.getDistance())
                    && oldUserState.getDistance_filter().equals(currentUser.getDistance_filter())
                    && oldUserState.getDenomination().equals(currentUser.getDenomination())
                    && oldUserState.getmWith().equals(currentUser.getmWith())
                    && oldUserState.getIs_vip() == currentUser.getIs_vip()
                    && oldUserState.getInvisible() == currentUser.getInvisible()
                    && oldUserState.getAge_from().equals(currentUser.getAge_from())
                    && oldUserState.getAge_to().equals(currentUser.getAge_to())
                    && oldUserState.getAllow_sharing() == currentUser.getAllow_sharing()
                    && oldUserState.getPush_settings().equals(currentUser.getPush_settings());
        } else {
            return false;
        }
    }

    /**
     * On "user_changed", only is_vip is copied from SettingManager into the working copy, then the
     * three VIP-dependent rows are rebuilt. The snapshot keeps its old is_vip, so after a change
     * objectsAreEquals reports a difference.
     */
    private BroadcastReceiver brUserChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CurrentUser currentUserNew = SettingManager.getInstance().getCurrentUser();
            // Skipped until getCurrentUser has loaded a user, since the row setters read
            // currentUser.
            if (currentUser != null) {
                currentUser.setIs_vip(currentUserNew.getIs_vip());
                setGoToVip();
                setGoReferralVip();
                setGoToShare();
            }
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        // Saves pending edits before unregistering the receiver, so changes made on this screen
        // are sent when it goes away.
        checkUserSave();
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(brUserChanged);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
