/*
 * Shows Facebook photo URLs in a grid where each cell holds an image and a spinner that is visible
 * while the image loads. Cells are recycled through a holder kept in the view tag, and every
 * getView sizes the cell from the display width so that about three cells fit across.
 */
package com.evroren.lib.ui.facebook.adapter;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.evroren.lib.utils.AppUtils;
import com.evroren.lib.utils.image.AppLoadImage;
import com.velrotor.ui.R;

import java.util.List;

/**
 * Grid adapter for the photos of a Facebook album.
 */
public class FacebookPhotosAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<String> items;

    /**
     * Instantiates a new photos adapter.
     *
     * @param activity the activity
     * @param items    the photo urls
     */
    public FacebookPhotosAdapter(Activity activity, List<String> items) {
        this.activity = activity;
        this.items = items;
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells.
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int postion) {
        // Only called for positions below getCount, which is 0 when the list is null.
        return items.get(postion);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PhotosHolder holder;
        // Inflate and look up views only for a new cell; a recycled cell brings its holder in its
        // tag.
        if (convertView == null) {
            /*
             * Inflate the view from a predefined XML layout
             */
            holder = new PhotosHolder();
            convertView = inflater.inflate(R.layout.facebook_photo_row, parent, false);
            setupHolder(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = ((PhotosHolder) convertView.getTag());
        }

        initHolder(holder, (String) getItem(position));

        // Reuses the layout params set at inflation and resizes them on every bind: width is the
        // display width divided by 3.15 and height the display width divided by 3, e.g. 1080 px
        // gives 342 wide and 360 high, so each cell is slightly taller than wide.
        ViewGroup.LayoutParams params = convertView.getLayoutParams();
        params.width = (int) (AppUtils.getInstance().getDisplayWidth(activity) / 3.15);

        params.height = AppUtils.getInstance().getDisplayWidth(activity) / 3;
        convertView.setLayoutParams(params);

        return convertView;
    }

    private void setupHolder(PhotosHolder holder, View convertView) {
        if (holder != null) {
            holder.image = convertView.findViewById(R.id.image);
            holder.progressBar = convertView.findViewById(R.id.progress);
        }
    }

    private void initHolder(final PhotosHolder holder, String urlPhoto) {
        if (holder != null) {
            // The progress bar shows while the photo loads and hides once it loaded or failed.
            // Returning false lets Glide handle the target as usual in both cases.
            holder.progressBar.setVisibility(View.VISIBLE);
            AppLoadImage.getInstance().loadImage(urlPhoto, holder.image, false, new RequestListener() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                    holder.progressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                    holder.progressBar.setVisibility(View.GONE);
                    return false;
                }
            });
        }
    }

    private class PhotosHolder {
        ImageView image;
        ProgressBar progressBar;
    }
}
