/*
 * List adapter for nearby places, showing each place's name, vicinity, an optional star rating and
 * an optional photo. getView inflates a cell once, caches its child views in a Holder stored as
 * the view's tag, and reuses that Holder when the view is recycled. initHolder fills the row and
 * starts an Ion download of the first photo from the Places photo endpoint, hiding the progress
 * bar when the download ends. updateList swaps the backing list and refreshes the list view.
 */
package com.evroren.lib.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import com.evroren.lib.net.place.NearbyPlace;
import com.evroren.lib.net.place.NearbyPlacesRequest;
import com.evroren.lib.ui.views.JTextView;
import com.velrotor.ui.R;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.List;

public class ChatSendLocationAdapter extends BaseAdapter {

    private Activity activity;
    private List<NearbyPlace> list;
    private LayoutInflater inflater;

    public ChatSendLocationAdapter(Activity activity, List<NearbyPlace> list)  {
        this.activity = activity;
        this.list = list;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow items across updateList.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_send_place, parent, false);
            holder = new Holder();
            setupHolder(holder, convertView);
            convertView.setTag(holder);
        } else {
            // A recycled view already carries the Holder set as its tag when it was inflated.
            holder = (Holder) convertView.getTag();
        }
        NearbyPlace item = list.get(position);
        // A null entry leaves a recycled row showing its previous place.
        if (item != null) {
            initHolder(holder, item);
        }

        return convertView;
    }

    /**
     * View cache for one cell, filled once by setupHolder.
     */
    private class Holder {
        private ProgressBar loadProgress;
        private JTextView name, address;
        private ImageView image;
        private RatingBar rating;
        private JTextView rateTxt;
        private LinearLayout containerRating;
    }

    private void setupHolder(Holder holder, View convertView) {
        if (holder != null) {
            holder.loadProgress = (ProgressBar) convertView.findViewById(R.id.pbImage);
            holder.image = (ImageView) convertView.findViewById(R.id.ivPlacePhoto);
            holder.rating = (RatingBar) convertView.findViewById(R.id.rbRating);
            holder.name = (JTextView) convertView.findViewById(R.id.txtPlaceName);
            holder.address = (JTextView) convertView.findViewById(R.id.txtPlaceAddress);
            holder.rateTxt = (JTextView) convertView.findViewById(R.id.rate_txt);
            holder.containerRating = (LinearLayout) convertView.findViewById(R.id.container_rating);
        }
    }

    private void initHolder(Holder holder, NearbyPlace item) {
        if (holder != null && item != null) {
            holder.name.setText(item.getName());
            holder.address.setText(item.getVicinity());
            // A rating of 0 or less hides the whole rating block; a rating of 4.5 shows 4.5 stars
            // and the text "4.5".
            if (item.getRating() > 0) {
                holder.containerRating.setVisibility(View.VISIBLE);
                holder.rating.setRating(item.getRating());
                holder.rateTxt.setText(String.valueOf(item.getRating()));
            } else {
                holder.containerRating.setVisibility(View.GONE);
            }
            // Only the first photo is used; when there are none, both the image and the spinner
            // are hidden.
            if (item.getPhotos() != null && item.getPhotos().size() > 0) {
                holder.image.setVisibility(View.VISIBLE);
                holder.loadProgress.setVisibility(View.VISIBLE);
                // The photo is capped at 250x250; the two %s slots take the photo reference and
                // then the Maps web API key from resources.
                String queryURL = NearbyPlacesRequest.getPlacesUrl() + "/photo" +
                        "?maxwidth=250&maxheight=250" +
                        "&photoreference=%s" +
                        "&key=%s";
                String url = String.format(queryURL, item.getPhotos().get(0).getPhoto_reference(), activity.getString(R.string.google_maps_web_api_key));
                Ion.with(holder.image)
                        .load(url)
                        .setCallback(new FutureCallback<ImageView>() {
                            @Override
                            public void onCompleted(Exception e, ImageView result) {
                                // Called on both success and failure (e is set on failure), so the
                                // spinner goes away either way.
                                holder.loadProgress.setVisibility(View.GONE);
                            }
                        });
            } else {
                holder.loadProgress.setVisibility(View.GONE);
                holder.image.setVisibility(View.GONE);
            }
        }
    }


    public void updateList(List<NearbyPlace> list) {
        // Keeps the passed list itself, so later edits to it appear on the next refresh.
        this.list = list;
        notifyDataSetChanged();
    }
}
