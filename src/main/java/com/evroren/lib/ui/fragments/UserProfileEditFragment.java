/*
 * Fills an edit form from the locally stored current user and writes every change back into that
 * same user object. getPictureUrl and setPictureUrl tie the five picture slots to the user's five
 * picture fields. Tapping a picture records its slot in currentPictureIndex, a picker returns a
 * URL through the activity, and onActivityResult writes that URL into the slot. Dialog choices
 * update the user at once, while bio, height and the hide boxes are copied in only by saveData.
 * saveData runs its two requests one after the other.
 */
package com.evroren.lib.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.dina.oauth.instagram.InstagramApp;
import br.com.dina.oauth.instagram.InstagramSession;

import com.evroren.lib.BaseActivity;
import com.evroren.lib.manager.ManagerConstants;
import com.evroren.lib.manager.PersistentData;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.CurrentUserResponse;
import com.evroren.lib.net.VelroTorUpdateHiddenFieldsRequest;
import com.evroren.lib.net.VelroTorUpdateHiddenFieldsResponse;
import com.evroren.lib.net.VelroTorUpdateUserRequestProcessor;
import com.evroren.lib.ui.facebook.FacebookAlbumActv;
import com.evroren.lib.ui.instagram.InstragramPhotosActv;
import com.evroren.lib.utils.image.AppLoadImage;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.velrotor.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the signed-in user's profile: the five pictures (each picked from Facebook or Instagram,
 * cropped and uploaded by the picker), bio, height, body type, roots and which Facebook fields others
 * don't see. saveData stores the user, sends the hidden fields (PUT /users/me/hide_fields), then the
 * user with PUT /users/me and, on "ok", closes the screen with RESULT_OK.
 */
public class UserProfileEditFragment extends Fragment {

    /**
     * Request code for the picker. onActivityResult ignores any result that arrives with another
     * code.
     */
    private static final int REQUEST_PICK_PHOTO = 4001;
    /**
     * The pickers finish with this result code and the uploaded picture's URL.
     */
    private static final int RESULT_PHOTO_PICKED = 2;
    /**
     * Tells the picker which slot it is filling.
     */
    private static final String EXTRA_PICTURE_INDEX = "com.velrotor.profile.edit.current_picture_index";
    /**
     * Key of the uploaded picture's URL in the picker's result intent.
     */
    private static final String EXTRA_PHOTO_URL = "extra_photo_url";
    /**
     * Slots 0 to 3 are prof01 to prof04; any other index is the main picture.
     */
    private static final int MAIN_PICTURE_INDEX = 4;
    /**
     * The fields the profile shows greyed out when hidden, in the order of the check boxes.
     */
    private static final String[] HIDEABLE_FIELDS = {"current_city", "home_town", "graduated_from", "working_at"};

    /**
     * The stored current user, edited in place by the dialogs, the picker results and saveData.
     * When it is null the form gets no data and no listeners.
     */
    private CurrentUser user;
    /**
     * Index i shows slot i, so entry 4 is the main picture.
     */
    private ImageView[] pictures;
    private EditText bio;
    private EditText height;
    private TextView bodytype;
    private TextView religion;
    /**
     * Box i stands for HIDEABLE_FIELDS[i], so both arrays must keep the same order.
     */
    private CheckBox[] hideBoxes;
    /**
     * Set when a picture is tapped and read when the picker's result arrives, because that result
     * carries no slot of its own.
     */
    private int currentPictureIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_edit, container, false);
        pictures = new ImageView[]{
                (ImageView) view.findViewById(R.id.edit_picture_1),
                (ImageView) view.findViewById(R.id.edit_picture_2),
                (ImageView) view.findViewById(R.id.edit_picture_3),
                (ImageView) view.findViewById(R.id.edit_picture_4),
                (ImageView) view.findViewById(R.id.edit_picture_main)};
        bio = (EditText) view.findViewById(R.id.edit_bio);
        height = (EditText) view.findViewById(R.id.edit_height);
        bodytype = (TextView) view.findViewById(R.id.edit_bodytype);
        religion = (TextView) view.findViewById(R.id.edit_religion);
        hideBoxes = new CheckBox[]{
                (CheckBox) view.findViewById(R.id.edit_hide_current_city),
                (CheckBox) view.findViewById(R.id.edit_hide_home_town),
                (CheckBox) view.findViewById(R.id.edit_hide_graduated_from),
                (CheckBox) view.findViewById(R.id.edit_hide_working_at)};

        // Without a stored user the views stay empty with no listeners, and saveData later returns
        // early.
        user = SettingManager.getInstance().getCurrentUser();
        if (user != null) {
            populate();
        }
        return view;
    }

    private void populate() {
        for (int i = 0; i < pictures.length; i++) {
            // Each pass takes a final copy, so every listener keeps its own slot rather than the
            // loop's last value.
            final int index = i;
            loadPicture(index);
            pictures[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choosePhotoSource(index);
                }
            });
        }
        bio.setText(user.getBio());
        height.setText(user.getHeight());
        // Shows the localized text for the English value stored on the user.
        bodytype.setText(PersistentData.getInstance().getLocalizedStatus(getActivity(), R.array.bodytypes, user.getBodytype()));
        religion.setText(PersistentData.getInstance().getLocalizedStatus(getActivity(), R.array.religions, user.getHowJew()));
        for (int i = 0; i < hideBoxes.length; i++) {
            // A null hidden list leaves every box unchecked. Otherwise a box is checked when its
            // field name is in the list.
            hideBoxes[i].setChecked(user.getHidden_fields() != null && user.getHidden_fields().contains(HIDEABLE_FIELDS[i]));
        }
        bodytype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseStatus(R.array.bodytypes, bodytype);
            }
        });
        religion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseStatus(R.array.religions, religion);
            }
        });
    }

    private void loadPicture(int index) {
        // Loads the URL for that slot into its view and passes the user's gender along.
        AppLoadImage.getInstance().loadImageWithGender(getPictureUrl(index), user.getGender(), pictures[index], false);
    }

    private String getPictureUrl(int index) {
        // Example: index 2 gives prof03, and index 4, or any value above 3, gives the main picture
        // URL.
        switch (index) {
            case 0: return user.getProf01();
            case 1: return user.getProf02();
            case 2: return user.getProf03();
            case 3: return user.getProf04();
            default: return user.getProfile_pic_url();
        }
    }

    private void setPictureUrl(int index, String url) {
        // Mirrors getPictureUrl slot for slot. Changing one switch without the other would load
        // one field and save a different one.
        switch (index) {
            case 0: user.setProf01(url); break;
            case 1: user.setProf02(url); break;
            case 2: user.setProf03(url); break;
            case 3: user.setProf04(url); break;
            default: user.setProfile_pic_url(url); break;
        }
    }

    /**
     * Shows the localized entries; the English entry is stored, as everywhere else.
     */
    private void chooseStatus(final int arrayId, final TextView target) {
        new AlertDialog.Builder(getActivity()).setItems(arrayId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the position tapped, and the stored value is the English entry at that
                // position.
                String english = PersistentData.getInstance().getEnglishForStatus(getActivity(), arrayId, which);
                // Any array other than bodytypes is treated as the religion list.
                if (arrayId == R.array.bodytypes) {
                    user.setBodytype(english);
                } else {
                    user.setHowJew(english);
                }
                // The label shows the localized entry at the same position.
                target.setText(getResources().getStringArray(arrayId)[which]);
            }
        }).show();
    }

    private void choosePhotoSource(final int index) {
        // Recorded before the dialog opens, because the picker's result comes back without the
        // slot.
        currentPictureIndex = index;
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.edit_photo_title)
                .setItems(new String[]{getString(R.string.edit_photo_facebook), getString(R.string.edit_photo_instagram)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Item 0 is Facebook and item 1 is Instagram, following the order
                                // of the items array.
                                if (which == 0) {
                                    startPicker(FacebookAlbumActv.class);
                                } else {
                                    pickFromInstagram();
                                }
                            }
                        }).show();
    }

    /**
     * Connects the Instagram account first when no token is kept.
     */
    private void pickFromInstagram() {
        // A kept token skips the OAuth step.
        if (new InstagramSession(getActivity()).getAccessToken() != null) {
            startPicker(InstragramPhotosActv.class);
            return;
        }
        InstagramApp instagramApp = new InstagramApp(getActivity(), ManagerConstants.INSTAGRAM_CLIENT_ID,
                ManagerConstants.INSTAGRAM_CLIENT_SECRET, ManagerConstants.INSTAGRAM_REDIRECT_URI);
        instagramApp.setListener(new InstagramApp.OAuthAuthenticationListener() {
            @Override
            public void onSuccess() {
                // The login may finish after the fragment is detached, when getActivity is null,
                // so nothing is started then.
                if (isAdded()) startPicker(InstragramPhotosActv.class);
            }

            @Override
            public void onFail(String error) {
                if (isAdded()) showError();
            }
        });
        instagramApp.authorize();
    }

    /**
     * Started from the activity, which hands the result on to this fragment.
     */
    private void startPicker(Class<? extends Activity> picker) {
        Intent intent = new Intent(getActivity(), picker);
        intent.putExtra(EXTRA_PICTURE_INDEX, currentPictureIndex);
        getActivity().startActivityForResult(intent, REQUEST_PICK_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four conditions must hold: the picker's request code, the pickers' own result code 2
        // rather than RESULT_OK, an intent, and a user to write to. A result without the URL extra
        // stores null in that slot.
        if (requestCode == REQUEST_PICK_PHOTO && resultCode == RESULT_PHOTO_PICKED && data != null && user != null) {
            setPictureUrl(currentPictureIndex, data.getStringExtra(EXTRA_PHOTO_URL));
            // Reloads only the view of the slot that changed.
            loadPicture(currentPictureIndex);
        }
    }

    /**
     * Copies the form into the user, stores it locally, then sends the hidden field names and
     * after that the whole user. It returns early without an activity or a user. Example: with the
     * first and last boxes checked, the hidden list is current_city and working_at, sent as
     * "current_city,working_at".
     */
    public void saveData() {
        // The cast needs the host to be a BaseActivity, because its spice manager and loading
        // overlay are used below.
        final BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null || user == null) {
            return;
        }
        user.setBio(bio.getText().toString());
        user.setHeight(height.getText().toString());
        // Rebuilt from the boxes in HIDEABLE_FIELDS order, so unchecking a box drops its field.
        // With no box checked the list is empty and the joined string is empty.
        List<String> hidden = new ArrayList<>();
        for (int i = 0; i < hideBoxes.length; i++) {
            if (hideBoxes[i].isChecked()) {
                hidden.add(HIDEABLE_FIELDS[i]);
            }
        }
        user.setHidden_fields(hidden);
        // Stored locally before any request, so the local copy keeps the edits even if both
        // requests fail.
        SettingManager.getInstance().setCurrentUser(user);

        // The overlay stays up until one of saveUser's callbacks hides it.
        activity.showFullScreenLoading(getString(R.string.updating_message));
        activity.getSpiceManager().execute(new VelroTorUpdateHiddenFieldsRequest(TextUtils.join(",", hidden), activity), new RequestListener<VelroTorUpdateHiddenFieldsResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // A failed hide-fields update still goes on to the user update, so the profile is
                // saved either way.
                saveUser(activity);
            }

            @Override
            public void onRequestSuccess(VelroTorUpdateHiddenFieldsResponse response) {
                saveUser(activity);
            }
        });
    }

    private void saveUser(final BaseActivity activity) {
        // Sends the whole edited user, including the fields already sent by the hide-fields
        // request.
        activity.getSpiceManager().execute(new VelroTorUpdateUserRequestProcessor(user, activity, false), new RequestListener<CurrentUserResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // Nothing touches the UI once the activity is finishing.
                if (!activity.isFinishing()) {
                    activity.hideFullScreenLoading();
                    showError();
                }
            }

            @Override
            public void onRequestSuccess(CurrentUserResponse response) {
                if (activity.isFinishing()) {
                    return;
                }
                activity.hideFullScreenLoading();
                // Only status "ok" counts as success. A null reply or any other status shows the
                // error and keeps the screen open.
                if (response != null && "ok".equals(response.getStatus())) {
                    // Reports RESULT_OK to the activity that started this one before closing.
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                } else {
                    showError();
                }
            }
        });
    }

    private void showError() {
        // A plain dialog whose one OK button only dismisses it.
        new AlertDialog.Builder(getActivity()).setMessage(R.string.errOccured).setNeutralButton(R.string.OK, null).show();
    }
}
