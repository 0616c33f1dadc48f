/*
 * Shows a "locating" screen: it inflates the layout, sets an HTML-formatted caption and, when the
 * current user has a profile picture URL, loads that picture into the layout. Only once the
 * picture is ready does a circle behind it become visible and start pulsing with no end. The user
 * is read in onCreate, before onCreateView needs it. The animator is kept in a field so that
 * onDestroyView can cancel it.
 */
package com.evroren.lib.ui.fragments;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.evroren.lib.BaseFragment;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.ui.views.JTextView;
import com.evroren.lib.utils.Log;
import com.evroren.lib.utils.image.AppLoadImage;
import com.velrotor.ui.R;

@SuppressLint("StaticFieldLeak")
public class LocatingFragment extends BaseFragment {

    private Activity activity;

    /**
     * Static, so every instance of this fragment shares one reference; onCreateView replaces it
     * with a new inflation each time.
     */
    private static View rootView;
    private CurrentUser currentUser;
    private ImageView profilePicture;
    private ImageView pulseImageView;
    private ObjectAnimator valueAnimator;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentUser = SettingManager.getInstance().getCurrentUser();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from an earlier inflation may still sit in a parent, so it is detached before the
        // field is overwritten.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        try {
            rootView = inflater.inflate(R.layout.activity_locating, container, false);
        } catch (InflateException e) {
            // On an InflateException only the message is logged, and the field keeps whatever
            // value it had before.
            Log.e(e.getMessage());
        }

        // setupItems must run first, because addUserPicture and the load callback use the
        // ImageView fields it fills.
        setupItems();
        addUserPicture();
        return rootView;
    }

    private void setupItems() {
        ((JTextView) rootView.findViewById(R.id.finding_jcrushes_near_you_textview))
                .setText(Html.fromHtml(getResources().getString(R.string.FindingJCrushes)), TextView.BufferType.SPANNABLE);
        pulseImageView = (ImageView) rootView.findViewById(R.id.locating_circle);
        profilePicture = (ImageView) rootView.findViewById(R.id.activity_locating_profile_pic);
    }

    private void addUserPicture() {
        // With no user or an empty URL nothing is loaded, and the pulse view keeps the visibility
        // the layout gives it.
        if (currentUser != null && !TextUtils.isEmpty(currentUser.getProfile_pic_url())) {
            AppLoadImage.getInstance().loadImage(currentUser.getProfile_pic_url(), profilePicture, true,
                    new RequestListener() {
                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets the image loader still put the picture into its
                            // target view as usual.
                            pulseImageView.setVisibility(View.VISIBLE);
                            pulseAnimation();
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                            // On failure the pulse is never shown, and returning false leaves
                            // failure handling to the loader.
                            return false;
                        }
                    });
        }
    }

    /**
     * Scales from the current value (1 by default) up to 1.5 over 4000 ms, then back again,
     * until the view is destroyed. One grow plus one shrink gives an 8 s cycle.
     */
    private void pulseAnimation() {
        // Only target values are given, so each cycle starts from the view's current scale.
        valueAnimator = ObjectAnimator
                .ofPropertyValuesHolder(pulseImageView,
                        PropertyValuesHolder.ofFloat("scaleX", 1.5f),
                        PropertyValuesHolder.ofFloat("scaleY", 1.5f));
        valueAnimator.setDuration(4000);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimator.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pulse repeats forever, so it is stopped with the view it animates.
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
