/*
 * ViewPager adapter that shows one full picture per page from a list of image URLs.
 * instantiateItem inflates a page, loads its picture through AppLoadImage with the user's gender
 * and a listener that hides the page's spinner when loading ends, then adds the page to the
 * container. destroyItem removes the page again. Tapping any page closes the hosting activity,
 * with an exit animation chosen by whether a user id was given.
 */
package com.evroren.lib.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.evroren.lib.utils.image.AppLoadImage;
import com.velrotor.ui.R;

import java.util.List;

public class SwipeUserAdapter extends PagerAdapter {

    private Activity activity;
    private List<String> picsList;
    private String gender;
    private LayoutInflater inflater;
    private String userId;

    public SwipeUserAdapter(Activity activity, String userId, List<String> picsList, String gender) {
        this.activity = activity;
        this.picsList = picsList;
        this.gender = gender;
        this.userId = userId;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The page count follows the list's current size on each call.
        return picsList.size();
    }

    @NonNull
    @Override
    public View instantiateItem(@NonNull ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.viewpager_image_row, container, false);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.image_vp);
        ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
        // Both callbacks return false, so Glide still applies its normal result or error handling
        // to the target; the listener only hides the spinner.
        AppLoadImage.getInstance().loadImageWithGender(picsList.get(position), this.gender, imageView, new RequestListener() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                // With a user id the screen slides right on exit; without one it fades out.
                if (userId != null) {
                    activity.overridePendingTransition(0, R.anim.activity_slide_right);
                } else {
                    activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }
        });

        container.addView(itemView);

        // The page view itself serves as the key object, which is why isViewFromObject compares by
        // identity.
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // object is the view that instantiateItem returned for this page.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object obj) {
        return view == obj;
    }
}
