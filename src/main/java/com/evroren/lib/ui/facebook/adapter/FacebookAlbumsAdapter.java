/*
 * Binds a list of Facebook albums to list rows that show a cover image, a name and a photo count,
 * reusing row views through a holder kept in each row's tag. The constructor keeps the caller's
 * list itself, so changes the owner makes to that list show up after notifyDataSetChanged.
 */
package com.evroren.lib.ui.facebook.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evroren.lib.model.facebook.FBAlbum;
import com.evroren.lib.ui.views.JTextView;
import com.evroren.lib.ui.views.imageview.SquareImageView;
import com.evroren.lib.utils.image.AppLoadImage;
import com.velrotor.ui.R;

import java.util.List;

public class FacebookAlbumsAdapter extends BaseAdapter {

    /**
     * Used to read the photos string for the count text.
     */
    private Activity activity;
    private LayoutInflater inflater;
    private List<FBAlbum> items;

    /**
     * Instantiates a new album items adapter.
     *
     * @param activity the activity
     * @param items    the items
     */
    public FacebookAlbumsAdapter(Activity activity, List<FBAlbum> items) {
        this.activity = activity;
        this.items = items;
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int postion) {
        return items.get(postion);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply its position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AlbumHolder holder;
        // A row is inflated and its views looked up only when no recycled view is given; a
        // recycled row brings its holder in its tag, so findViewById is not repeated.
        if (convertView == null) {
            /*
             * Inflate the view from a predefined XML layout
             */
            holder = new AlbumHolder();
            convertView = inflater.inflate(R.layout.facebook_album_item, parent, false);
            setupHolder(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = ((AlbumHolder) convertView.getTag());
        }

        initHolder(holder, (FBAlbum) getItem(position));

        return convertView;
    }

    private void setupHolder(AlbumHolder holder, View row) {
        if (holder != null) {
            holder.coverPhoto = (SquareImageView) row.findViewById(R.id.album_cover);
            holder.title = (JTextView) row.findViewById(R.id.album_name_textview);
            holder.countPhotos = (JTextView) row.findViewById(R.id.album_picture_count_textview);
        }
    }

    private void initHolder(AlbumHolder holder, FBAlbum album) {
        if (holder != null) {
            holder.title.setText(album.getName());
            // Count and label are joined with a space, e.g. a count of 12 gives "12 " followed by
            // the photos string.
            holder.countPhotos.setText(album.getCount() + " " + activity.getResources().getString(R.string.photos));
            // Loads whatever cover URL the album holds at bind time.
            AppLoadImage.getInstance().loader(album.getCoverUrl(), holder.coverPhoto, false);
        }
    }

    private class AlbumHolder {
        SquareImageView coverPhoto;
        JTextView title;
        JTextView countPhotos;
    }
}
