/*
 * Adapter that renders a list of Instagram posts as grid cells, each an image with a spinner over
 * it. getView reuses a recycled cell through its Holder tag or inflates a new one, binds the
 * post's image, then sizes the cell from the display width. The list is held by reference, so the
 * owner adds items and calls notifyDataSetChanged instead of handing over a new list.
 */
package com.evroren.lib.ui.instagram.adapter;

import android.app.Activity;
import android.content.Context;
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
import com.evroren.lib.model.instagram.InstagramPostData;
import com.evroren.lib.utils.AppUtils;
import com.evroren.lib.utils.image.AppLoadImage;
import com.velrotor.ui.R;

import java.util.List;

public class InstagramPhotosAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Activity activity;
	private List<InstagramPostData> data;
	
	public InstagramPhotosAdapter(Activity activity, List<InstagramPostData> data) {
		this.activity = activity;
		this.data = data;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int pos) {
		return data.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup root) {
		final Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.instagram_photos_row, root, false);
			holder = new Holder();
			setupHolder(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Binding runs on every call, for new and recycled cells alike, so a reused cell starts
		// loading the new post's image.
		initHolder(holder, convertView, data.get(position));

        ViewGroup.LayoutParams params = convertView.getLayoutParams();
        // Cells are sized from the display width. On a 1080px-wide display the width is 1080 /
        // 3.15 = 342 after truncation and the height is 1080 / 3 = 360.
        params.width = (int)(AppUtils.getInstance().getDisplayWidth(activity) / 3.15);
        params.height = AppUtils.getInstance().getDisplayWidth(activity) / 3;
        convertView.setLayoutParams(params);

		return convertView;
	}
	
	private class Holder {
		private ImageView image;
		public ProgressBar progressBar;
	} 
	
	private void setupHolder(Holder holder, View convertView) {
		
		if (holder != null) {
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
		}
	} 
	
	private void initHolder(Holder holder, View convertView,InstagramPostData post) {
		// If any argument is missing, the cell is left as it was and no image is requested.
		if (holder == null || convertView == null || post == null) {
			return;
		}
		
		// The size hint is the cell's current width, which is 0 for a freshly inflated view that
		// has not been laid out yet. What gets picked in that case is up to getBestFitResolution.
		String imageUrl = post.getImages().getBestFitResolution(convertView.getWidth()).getUrl();
		holder.progressBar.setVisibility(View.VISIBLE);
		AppLoadImage.getInstance().loadImage(imageUrl, holder.image, false, new RequestListener() {
            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                // The spinner shows while the image loads and hides once it loaded or failed.
                // Returning false in both callbacks lets Glide set the image or error itself.
                holder.progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                holder.progressBar.setVisibility(View.GONE);
                return false;
            }
        });
	}
	
}
