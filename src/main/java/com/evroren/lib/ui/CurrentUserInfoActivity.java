/*
 * Shows the signed-in user's own profile: a swipeable photo header sized to 60% of the screen
 * height, then the name with age and optional rows for roots, bio, city, height, body type,
 * hometown, school and work. Each row is shown or hidden depending on whether the stored user has
 * a value for it. onCreate reads the intent extras, binds views in initItems, then initData loads
 * the user from SettingManager into the static data field, and startView fills the pager and rows
 * and wires the back and edit buttons. Returning from the edit screen with RESULT_OK runs initData
 * again so the screen shows the saved changes.
 */
package com.evroren.lib.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evroren.lib.BaseActivity;
import com.evroren.lib.adapters.SwipeUserAdapter;
import com.evroren.lib.manager.PersistentData;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.services.analitycs.AnalyticsTrackers;
import com.evroren.lib.ui.fragments.UserProfileEditActivity;
import com.evroren.lib.ui.views.JTextView;
import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.evroren.lib.utils.AppUtils;
import com.velrotor.ui.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses can override the protected hooks (setUserData, controlVisibility, createUi,
 * addHeaderInfo, initItems) to reuse this layout and load flow for a different profile source.
 */
public class CurrentUserInfoActivity extends BaseActivity {

    private ViewPager viewPager;
    private CirclePageIndicator imagesIndicator;

    private ImageView button_back;
    protected LinearLayout progressbar_frame;
    private JTextView feed_name_textview, description, graduatedFrom, worksAt, religion;
    private JTextView lives, userHeight, userBodytype, from;
    /**
     * Read from the "user_id" extra and passed unchanged to SwipeUserAdapter; stays null when the
     * extra is absent.
     */
    protected String userId;
    private String gender;

    /**
     * Static, so every instance reads the user last stored here; setUserData replaces it on each
     * initData, and the share handler and all row setters read it from here.
     */
    public static CurrentUser data;

    private LinearLayout containerLives, containerHeight, containerBodytype, containerFrom, containerGraduatedFrom, containerWorksAt, containerDescription, containerReligion;
    private LinearLayout invisibleContainer;

    protected FrameLayout flReportProfile;
    public static boolean crush;
    public static boolean oyve;

    /**
     * Created once in initItems and cleared on every populateDataForAdapter, so refreshing after
     * an edit does not duplicate photos.
     */
    private List<String> picsList;

    private Button edit_button;

    protected ImageView btnShareProfile;
    protected boolean withSwipeControls;
    /**
     * Static value from the "feedType" extra; setFacebookInfo compares it with 6, and onDestroy
     * resets it to 0.
     */
    protected static int dataFrom;
    /**
     * Request code for the edit screen; onActivityResult matches it to decide whether to reload.
     */
    public static final int REQUEST_EDIT_PROFILE = 3007;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_scroll_info_user);
        // Extras must be read first, because populatePager uses userId and setFacebookInfo uses
        // dataFrom.
        getBundleExtra();
        // Views must be bound before initData, since every step of startView writes into these
        // fields.
        initItems();
        initData();

    }

    protected void initData() {
        // The user is loaded before startView so that the photo list and every row are built from
        // the same fresh copy.
        setUserData();
        startView();
    }

    protected void setUserData() {
        data = SettingManager.getInstance().getCurrentUser();
    }

    protected void startView() {
        controlVisibility();
        // Must run before populatePager: it fills picsList and sets gender, and the adapter is
        // built from both.
        populateDataForAdapter();
        populatePager();
        createUi();
        backAction();
        goEditProfile();
    }

    private void getBundleExtra() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userId = bundle.getString("user_id");
            withSwipeControls = bundle.getBoolean("with_swipe_controls", false);
            // getInt returns 0 when "feedType" is missing.
            dataFrom = bundle.getInt("feedType");
        }
    }


    private void goEditProfile() {
        edit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap does nothing when hasInternetConnection(false) returns false.
                if (hasInternetConnection(false)) {
                    Intent intent = new Intent(CurrentUserInfoActivity.this, UserProfileEditActivity.class);
                    // The result comes back through onActivityResult with REQUEST_EDIT_PROFILE.
                    startActivityForResult(intent, REQUEST_EDIT_PROFILE);
                    overridePendingTransition(0, R.anim.activity_slide_left);
                }
            }
        });
    }


    protected void initItems() {
        PullToZoomScrollViewEx scrollView = (PullToZoomScrollViewEx) findViewById(R.id.pullzoom_scrollview_defined);
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;
        float percent = 0.6f;
        // The header takes the full screen width and 60% of the height, truncated to an int; for a
        // 1920 px tall screen that is 1152 px.
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(screenWidth, Float.valueOf(screenHeight * percent).intValue());
        scrollView.setHeaderLayoutParams(headerParams);
        viewPager = (ViewPager) scrollView.getZoomView().findViewById(R.id.view_pager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        flReportProfile = (FrameLayout) findViewById(R.id.flReportProfile);
        progressbar_frame = (LinearLayout) findViewById(R.id.progressbar_frame);

        imagesIndicator = (CirclePageIndicator) findViewById(R.id.circle_images_indicator);
        picsList = new ArrayList<>();

        button_back = (ImageView) findViewById(R.id.button_back);
        feed_name_textview = (JTextView) findViewById(R.id.feed_name_textview);

        containerLives = (LinearLayout) findViewById(R.id.container_lives);
        invisibleContainer = (LinearLayout) findViewById(R.id.ic_profile_name);
        containerHeight = (LinearLayout) findViewById(R.id.container_height);
        containerBodytype = (LinearLayout) findViewById(R.id.container_bodytype);
        containerFrom = (LinearLayout) findViewById(R.id.container_from);
        containerGraduatedFrom = (LinearLayout) findViewById(R.id.container_graduated);
        containerWorksAt = (LinearLayout) findViewById(R.id.container_work);
        containerDescription = (LinearLayout) findViewById(R.id.container_description);
        containerReligion = (LinearLayout) findViewById(R.id.container_religion);
        religion = (JTextView) findViewById(R.id.religion_textview);
        lives = (JTextView) findViewById(R.id.lives_textview);
        userHeight = (JTextView) findViewById(R.id.height_textview);
        userBodytype = (JTextView) findViewById(R.id.bodytype_textview);
        from = (JTextView) findViewById(R.id.from_textview);
        graduatedFrom = (JTextView) findViewById(R.id.graduated_textview);
        worksAt = (JTextView) findViewById(R.id.work_textview);
        description = (JTextView) findViewById(R.id.describe_textview);
        edit_button = (Button) findViewById(R.id.edit_button);
        btnShareProfile = (ImageView) findViewById(R.id.btn_share_profile);
        btnShareProfile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button is disabled for 2600 ms so repeated taps cannot open the share flow
                // again while it starts; the Handler posts the re-enable to the thread that
                // created it, here the UI thread.
                btnShareProfile.setEnabled(false);
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btnShareProfile.setEnabled(true);
                    }

                }, 2600);
                AnalyticsTrackers.getInstance().gaEvent("share", "open_share_user");
                // Builds the share link from the static user that setUserData loaded.
                AppUtils.getInstance().profileShareUrl(data.getObjectId(), data.getDisplayName(), data.getBirthday(), data.getHowJew(), data.getProfile_pic_url(), CurrentUserInfoActivity.this);
            }
        });


    }

    protected void controlVisibility() {
        edit_button.setVisibility(View.VISIBLE);

    }


    private void populateDataForAdapter() {
        // Rebuilt from scratch on every call.
        picsList.clear();
        if (data != null) {
            // The main profile picture always comes first if it is non-empty; each of the four
            // extra slots is added only when non-empty and not containing "default". For example,
            // with prof01 empty and prof02 containing "default", the list holds only the profile
            // picture plus prof03 and prof04 if they are set.
            if (!TextUtils.isEmpty(data.getProfile_pic_url())) {
                picsList.add(data.getProfile_pic_url());
            }
            if (!TextUtils.isEmpty(data.getProf01()) && !data.getProf01().contains("default")) {
                picsList.add(data.getProf01());
            }
            if (!TextUtils.isEmpty(data.getProf02()) && !data.getProf02().contains("default")) {
                picsList.add(data.getProf02());
            }
            if (!TextUtils.isEmpty(data.getProf03()) && !data.getProf03().contains("default")) {
                picsList.add(data.getProf03());
            }
            if (!TextUtils.isEmpty(data.getProf04()) && !data.getProf04().contains("default")) {
                picsList.add(data.getProf04());
            }
            // Passed to SwipeUserAdapter together with the photo list.
            gender = data.getGender();
        }
    }

    private void populatePager() {
        // When no photo qualifies, the pager and indicator are left untouched.
        if (picsList != null && !picsList.isEmpty()) {
            viewPager.setAdapter(new SwipeUserAdapter(this, userId, picsList, gender));
            // The indicator is bound only after the adapter is set, and notifyDataSetChanged
            // redraws its dots for the new page count.
            imagesIndicator.setViewPager(viewPager);
            imagesIndicator.setSnap(true);
            imagesIndicator.notifyDataSetChanged();
        }
    }

    protected void createUi() {
        addHeaderInfo();
        setReligion();
        setDescription();
        setFacebookInfo();
    }

    protected void addHeaderInfo() {
        // With a null name the header text is left as it was.
        if (data != null && data.getDisplayName() != null) {
            String text = data.getDisplayName();
            if (!TextUtils.isEmpty(data.getBirthday())) {
                // The age comes from AppUtils.parseAge and is appended after a comma and space,
                // giving text like "name, 28".
                text += ", " + AppUtils.getInstance().parseAge(data.getBirthday());
            }
            feed_name_textview.setText(text);
        }
    }

    @SuppressLint("SetTextI18n")
    private void setReligion() {
        if (data != null && data.getHowJew() != null) {
            if (!data.getHowJew().equals("")) {
                // The "Roots: " prefix is dropped when the Roots string resource is empty.
                String label = !TextUtils.isEmpty(getString(R.string.Roots)) ? (getString(R.string.Roots) + ": ") : "";
                // The stored value is looked up in the religions array to get its localized label;
                // if the lookup yields nothing, the raw stored value is shown instead.
                String localizedStatus = PersistentData.getInstance().getLocalizedStatus(this, R.array.religions, data.getHowJew());
                localizedStatus = TextUtils.isEmpty(localizedStatus) ? data.getHowJew() : localizedStatus;
                religion.setText(label + localizedStatus);
                containerReligion.setVisibility(View.VISIBLE);
            } else {
                containerReligion.setVisibility(View.GONE);
            }
        } else {
            containerReligion.setVisibility(View.GONE);
            religion.setText("");
        }
    }

    private void setDescription() {
        // A null or empty bio hides the row and clears any earlier text.
        if (data != null && data.getBio() != null && !data.getBio().equals("")) {
            if (!data.getBio().equals("")) {
                description.setText(data.getBio());
                containerDescription.setVisibility(View.VISIBLE);
            } else {
                containerDescription.setVisibility(View.GONE);
            }
        } else {
            containerDescription.setVisibility(View.GONE);
            description.setText("");
        }
    }

    // Appends a "%s" placeholder when the localized template has none
    private String fixAppenderOnString(String str) {
        // With a template of "Lives in" this returns "Lives in %s"; a template that already has
        // "%" is returned unchanged.
        if (!str.contains("%"))
            return str + " %s";
        return str;
    }

    private void setFacebookInfo() {
        if (data != null && data.getCurrent_city() != null && !data.getCurrent_city().equals("")) {
            // String.format puts the city into the placeholder that fixAppenderOnString
            // guarantees.
            final String livesIn = String.format((fixAppenderOnString(getString(R.string.LivesIn))), data.getCurrent_city());
            lives.setText(livesIn);
            containerLives.setVisibility(View.VISIBLE);
            // A field named in hidden_fields is drawn in chat_date_text_color instead of
            // swipe_religion_info_text_color. The same rule applies below to home_town,
            // graduated_from and working_at.
            if (data.getHidden_fields() != null && data.getHidden_fields().contains("current_city")) {
                lives.setTextColor(getResources().getColor(R.color.chat_date_text_color));
            } else {
                lives.setTextColor(getResources().getColor(R.color.swipe_religion_info_text_color));
            }
        } else {
            containerLives.setVisibility(View.GONE);
        }

        if (data != null && data.getHeight() != null && !data.getHeight().equals("")) {
            userHeight.setText(data.getHeight());
            containerHeight.setVisibility(View.VISIBLE);
        } else {
            containerHeight.setVisibility(View.GONE);
        }

        if (data != null && data.getBodytype() != null && !data.getBodytype().equals("")) {
            // Body type is shown only through its localized label from the bodytypes array; unlike
            // religion, there is no fallback to the raw value.
            userBodytype.setText(PersistentData.getInstance().getLocalizedStatus(this, R.array.bodytypes, data.getBodytype()));
            containerBodytype.setVisibility(View.VISIBLE);
        } else {
            containerBodytype.setVisibility(View.GONE);
        }
        // This row is shown only when the extras gave feedType 6 and the user's invisible flag is
        // 1.
        if (dataFrom == 6 && data != null && data.getInvisible() == 1) {
            invisibleContainer.setVisibility(View.VISIBLE);
        } else {
            invisibleContainer.setVisibility(View.GONE);
        }

        if (data != null && data.getHome_town() != null && !data.getHome_town().equals("")) {
            final String from = String.format((fixAppenderOnString(getString(R.string.From))), data.getHome_town());
            this.from.setText(from);
            containerFrom.setVisibility(View.VISIBLE);
            if (data.getHidden_fields() != null && data.getHidden_fields().contains("home_town")) {
                this.from.setTextColor(getResources().getColor(R.color.chat_date_text_color));
            } else {
                this.from.setTextColor(getResources().getColor(R.color.swipe_religion_info_text_color));
            }
        } else {
            containerFrom.setVisibility(View.GONE);
        }

        if (data != null && !TextUtils.isEmpty(data.getGraduated_from())) {
            final String graduatedText = String.format((fixAppenderOnString(getString(R.string.GraduatedFrom))), data.getGraduated_from());
            graduatedFrom.setText(graduatedText);
            containerGraduatedFrom.setVisibility(View.VISIBLE);
            if (data.getHidden_fields() != null && data.getHidden_fields().contains("graduated_from")) {
                graduatedFrom.setTextColor(getResources().getColor(R.color.chat_date_text_color));
            } else {
                graduatedFrom.setTextColor(getResources().getColor(R.color.swipe_religion_info_text_color));
            }
        } else {
            containerGraduatedFrom.setVisibility(View.GONE);
        }

        if (data != null && !TextUtils.isEmpty(data.getWorking_at())) {
            final String worksAtText = String.format((fixAppenderOnString(getString(R.string.WorksAt))), data.getWorking_at());
            worksAt.setText(worksAtText);
            containerWorksAt.setVisibility(View.VISIBLE);
            if (data.getHidden_fields() != null && data.getHidden_fields().contains("working_at")) {
                worksAt.setTextColor(getResources().getColor(R.color.chat_date_text_color));
            } else {
                worksAt.setTextColor(getResources().getColor(R.color.swipe_religion_info_text_color));
            }
        } else {
            containerWorksAt.setVisibility(View.GONE);
        }

    }


    /**
     * The back button acts only when hasInternetConnection(false) returns true.
     */
    private void backAction() {
        button_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasInternetConnection(false)) {
                    onBackPressed();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful edit reloads. initData reruns the whole startView, including setting
        // the click listeners again.
        if (requestCode == REQUEST_EDIT_PROFILE && resultCode == RESULT_OK) {
            initData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dataFrom is static, so clearing it keeps this screen's value from carrying over to a
        // later instance that starts without extras.
        dataFrom = 0;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Replaces the default exit animation with a fade.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
