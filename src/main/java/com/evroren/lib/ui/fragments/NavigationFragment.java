/*
 * Builds the side navigation menu: it shows the user's name, picture and VIP state, and wires each
 * entry to a content switch, a new activity or a network request. The lifecycle order matters:
 * onAttach stores the host as a BaseActivity, reads the current user and registers a local
 * "user_changed" receiver, and onDetach unregisters that receiver. onActivityCreated later casts
 * the same host to ContentChanger, which most click handlers use. The receiver re-reads the user
 * and refreshes the picture, the VIP views and the referral entry. The lover-list request ends in
 * LoversListener, which passes the list through a static InboxFragment field before opening the
 * list screen.
 */
package com.evroren.lib.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evroren.lib.BaseActivity;
import com.evroren.lib.BaseFragment;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CrushResponse;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.FeedResponse;
import com.evroren.lib.net.LoverListRequest;
import com.evroren.lib.services.analitycs.AnalyticsTrackers;
import com.evroren.lib.ui.ContentChanger;
import com.evroren.lib.ui.CurrentUserInfoActivity;
import com.evroren.lib.ui.LoversList;
import com.evroren.lib.ui.MainVelroTorActivity;
import com.evroren.lib.ui.TutorialActivity;
import com.evroren.lib.ui.buy.ProfileInvisibility;
import com.evroren.lib.ui.buy.ProfileVip;
import com.evroren.lib.ui.referral.ReferralScreen;
import com.evroren.lib.ui.views.JTextView;
import com.evroren.lib.utils.AppUtils;
import com.evroren.lib.utils.image.GlideApp;
import com.velrotor.ui.R;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

public class NavigationFragment extends BaseFragment {
    private CurrentUser currentUser;
    private ContentChanger mContentChanger;
    private BaseActivity activity;
    private ImageView ivProfilePicture;
    private ImageView ivVip;
    private ImageView ivGoVip;
    private TextView tvGoVip;
    /**
     * Taken from AppUtils in onCreate; half of it in each dimension sizes the profile picture
     * request, so 1080 gives a 540x540 load.
     */
    protected int displayMinSide;

    /**
     * Item codes passed to ContentChanger. Some calls below pass the literals 0 and 2 directly.
     */
    public final static int ITEM_CRUSHES = 3;
    public final static int ITEM_SETTINGS = 4;
    public final static int ITEM_OYVEY = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayMinSide = AppUtils.getInstance().getDisplayMinSide(getActivity());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity, or this cast throws; the spice manager, the menu and
        // the loading overlay all come from it.
        this.activity = (BaseActivity) activity;
        currentUser = SettingManager.getInstance().getCurrentUser();
        // Registered on the application context's LocalBroadcastManager, so it only hears local
        // "user_changed" broadcasts, and onDetach must remove it from the same instance.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(brUserChanged, new IntentFilter("user_changed"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(brUserChanged);
    }

    private BroadcastReceiver brUserChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast carries no data, so the user is fetched again from SettingManager.
            currentUser = SettingManager.getInstance().getCurrentUser();
            checkForVip();
            // getView() is null while no view exists, and checkForReferral then does nothing.
            checkForReferral(getView());
        }
    };

    /**
     * The picture is reloaded even when currentUser is null, but loadProfilePicture returns at
     * once in that case.
     */
    private void checkForVip() {
        loadProfilePicture();
        if (currentUser != null) {
            // VIP means getIs_vip() > 0. At 1 the go-VIP icon turns invisible but keeps its space,
            // its label is gone and the VIP badge shows; at 0 this is reversed. With no user, all
            // three keep their layout state.
            ivGoVip.setVisibility(currentUser.getIs_vip() > 0 ? View.INVISIBLE : View.VISIBLE);
            tvGoVip.setVisibility(currentUser.getIs_vip() > 0 ? View.GONE : View.VISIBLE);
            ivVip.setVisibility(currentUser.getIs_vip() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void checkForReferral(View view) {
        if (view != null) {
            LinearLayout llgoReferral = (LinearLayout) view.findViewById(R.id.nav_go_referral);
            // The referral entry shows when there is no user or the user is not VIP, and is hidden
            // for VIP users.
            llgoReferral.setVisibility(currentUser != null && currentUser.getIs_vip() > 0 ? View.GONE : View.VISIBLE);
            llgoReferral.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReferralScreen.openScreen(getActivity());
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_navigation, container, false);

        ImageView ivScroll = (ImageView) rootView.findViewById(R.id.iv_menu_scroll);
        ivScroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item code here is the literal 0 rather than a named constant.
                mContentChanger.changeContentData(0);
            }
        });
        ivProfilePicture = (ImageView) rootView.findViewById(R.id.iv_menu_profile_picture);
        LinearLayout navGoVip = (LinearLayout) rootView.findViewById(R.id.llGoVip);
        navGoVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ProfileVip.getIntent(getActivity(), 0));
            }
        });
        ivVip = (ImageView) rootView.findViewById(R.id.iv_menu_vip);
        ivGoVip = (ImageView) rootView.findViewById(R.id.iv_menu_go_vip);
        tvGoVip = (TextView) rootView.findViewById(R.id.tv_menu_go_vip);
        // The name is only set when a user exists; a null or empty display name becomes an empty
        // string.
        if (currentUser != null) {
            JTextView tvFirstName = (JTextView) rootView.findViewById(R.id.txt_menu_first_name);
            tvFirstName.setText(!TextUtils.isEmpty(currentUser.getDisplayName()) ? currentUser.getDisplayName() : "");
        }

        // This runs after the three VIP views are looked up, because checkForVip changes their
        // visibility.
        initMenuItems(rootView);
        checkForVip();
        checkForReferral(rootView);
        return rootView;
    }

    private void initMenuItems(View rootView) {
        View profileItem = rootView.findViewById(R.id.layout_menu_shalom);
        profileItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGaTracker();
                // Nothing is requested unless validateNetwork() returns true. The full-screen
                // loading shown next is hidden again by LoversListener on both success and
                // failure.
                if (validateNetwork()) {
                    ((BaseActivity) getActivity()).showFullScreenLoading(getString(R.string.loading));
                    // Cached CrushResponse data is dropped before the lover list request is sent.
                    activity.getSpiceManager().removeDataFromCache(CrushResponse.class);
                    activity.getSpiceManager().execute(new LoverListRequest(0, 20, activity), new LoversListener());
                }
            }
        });
        View touchedMessageItem = rootView.findViewById(R.id.layout_menu_messages);
        touchedMessageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setGaTracker();
                // Opens the menu's secondary panel, then sends "reloadCrushList" with tab
                // "tabCrush" through the activity's sendBroadcast, not the local manager used for
                // "user_changed".
                activity.getMenu().showSecondaryMenu(true);
                Intent intent = new Intent("reloadCrushList");
                intent.putExtra("tab", "tabCrush");
                activity.sendBroadcast(intent);
                ((BaseActivity) getActivity()).checkShowVipPopupOrReferral(2);
            }
        });
        View oyveyItem = rootView.findViewById(R.id.layout_menu_oyvey);
        oyveyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // VIP users switch content with code 2. Everyone else, including a null user, gets
                // the ProfileVip screen with argument 4, where the go-VIP entry passes 0.
                if (currentUser != null && currentUser.getIs_vip() > 0) {
                    setGaTracker();
                    mContentChanger.changeContentData(2);
                } else {
                    startActivity(ProfileVip.getIntent(getActivity(), 4));
                }
            }
        });
        View crushesItem = rootView.findViewById(R.id.layout_menu_crushes);
        crushesItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setGaTracker();
                mContentChanger.changeContentData(ITEM_CRUSHES);
            }
        });
        View tutorialItem = rootView.findViewById(R.id.iv_menu_tutorial);
        tutorialItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setGaTracker();
                getActivity().startActivity(new Intent(getActivity(), TutorialActivity.class));
            }
        });
        View settingsItem = rootView.findViewById(R.id.layout_menu_settings);
        settingsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setGaTracker();
                mContentChanger.changeContentFragment(new SettingsFragment(), ITEM_SETTINGS);
            }
        });
        View profileSetupItem = rootView.findViewById(R.id.layout_menu_profile);
        profileSetupItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGaTracker();
                if (validateNetwork()) {
                    Intent intent = new Intent(activity, CurrentUserInfoActivity.class);
                    intent.putExtra("feedType", 6);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }
        });
        View profileIncognitoItem = rootView.findViewById(R.id.layout_menu_incognito);
        profileIncognitoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateNetwork()) {
                    // ProfileInvisibility opens only when getCan_be_invisible() is 0, so the extra
                    // below is always false here. A null user, or any other value, goes to
                    // settings instead. Unlike the other entries, this one sends no analytics
                    // event.
                    if (currentUser != null && currentUser.getCan_be_invisible() == 0) {
                        Intent intent = new Intent(getActivity(), ProfileInvisibility.class);
                        intent.putExtra("profile_invisibility_is_already_bought", (currentUser.getCan_be_invisible() > 0));
                        // Request code 2 is what onActivityResult checks for.
                        startActivityForResult(intent, 2);
                    } else {
                        mContentChanger.changeContentFragment(new SettingsFragment(), ITEM_SETTINGS);
                    }
                }
            }
        });
    }

    /**
     * Every entry sends the same category and action, so the event does not say which entry was
     * tapped.
     */
    private void setGaTracker() {
        AnalyticsTrackers.getInstance().gaEvent("menu", "menu tap");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must implement ContentChanger. Handlers that use mContentChanger depend on this
        // cast having run.
        mContentChanger = (ContentChanger) activity;
    }

    // закгрузка профилбной фотки
    public void loadProfilePicture() {
        if (currentUser == null) {
            return;
        }

        // Chosen before branching: the resource serves as placeholder and error image when there
        // is a URL, and as the picture itself when there is none.
        Integer imageResId = getDefaultImageRes(currentUser.getGender());

        if (!TextUtils.isEmpty(currentUser.getProfile_pic_url())) {
            // The VIP and non-VIP branches build the same request: a half-display-side override,
            // RGB_565 decoding at 2 bytes per pixel instead of 4, and disk caching of all data.
            if (currentUser.getIs_vip() > 0) {
                GlideApp
                        .with(this)
                        .load(currentUser.getProfile_pic_url())
                        .error(imageResId)
                        .placeholder(imageResId)
                        .override(displayMinSide / 2, displayMinSide / 2)
                        .format(DecodeFormat.PREFER_RGB_565)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(ivProfilePicture);
            } else {
                GlideApp
                        .with(this)
                        .load(currentUser.getProfile_pic_url())
                        .error(imageResId)
                        .placeholder(imageResId)
                        .override(displayMinSide / 2, displayMinSide / 2)
                        .format(DecodeFormat.PREFER_RGB_565)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(ivProfilePicture);
            }
        } else {
            // With no URL, the default drawable itself is loaded center-cropped and without a size
            // override.
            GlideApp
                    .with(this)
                    .load(imageResId)
                    .error(imageResId)
                    .centerCrop()
                    .placeholder(imageResId)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(ivProfilePicture);
        }
    }

    // картинка для гендера по умолчанию
    protected Integer getDefaultImageRes(String gender) {
        // A null or empty gender gives default_image, exactly "male" gives the male placeholder,
        // and any other string, such as "Male", gives the female one.
        return TextUtils.isEmpty(gender) ? R.drawable.default_image : (gender.equals("male")) ? R.drawable.placeholder_male : R.drawable.placeholder_female;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 20 for request 2 changes the user, and only in memory: both flags are
        // set to 1.
        if (requestCode == 2 && resultCode == 20) {
            currentUser.setCan_be_invisible(1);
            currentUser.setInvisible(1);
        }
    }

    // листнер загрузки списка любивших
    public class LoversListener implements RequestListener<FeedResponse> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // The overlay is touched only while the host is not finishing.
            if (!activity.isFinishing()) {
                ((BaseActivity) getActivity()).hideFullScreenLoading();
            }
        }

        @Override
        public void onRequestSuccess(FeedResponse feedResponse) {
            if (!activity.isFinishing()) {
                ((BaseActivity) getActivity()).hideFullScreenLoading();

                //  если что-то пришло
                if (feedResponse != null && feedResponse.getStatus().equals("ok")) {
                    if (feedResponse.getPayload() != null) {
                        // The payload is copied into a new list. A non-empty list is stored in the
                        // static InboxFragment.lovers field before LoversList starts.
                        List loverList = new ArrayList<>(feedResponse.getPayload());
                        if (loverList.size() != 0) {
                            InboxFragment.lovers = loverList;
                            Intent intent = new Intent(activity, LoversList.class);
                            startActivity(intent);
                            // 0 means no enter animation; the current screen leaves with
                            // activity_slide_left.
                            activity.overridePendingTransition(0, R.anim.activity_slide_left);
                        } else {
                            InboxFragment.noDataDialog((MainVelroTorActivity) getActivity());
                        }
                    } else {
                        // A null payload gets the same dialog as an empty one; both cases need the
                        // host to be a MainVelroTorActivity.
                        InboxFragment.noDataDialog((MainVelroTorActivity) getActivity());
                    }
                }
            }
        }
    }
}
