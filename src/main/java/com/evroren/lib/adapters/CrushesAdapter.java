/*
 * List adapter for matched users. Each row shows the name, the last message or else the match
 * date, a gender-aware photo, ad and paid markers, and bold text plus an icon when the match has
 * unread messages. Both the constructor and updateList flag any user whose id equals the key of
 * the most recent unread crushes entry in PersistentData. Rows reuse recycled views but look up
 * their child views on every bind.
 */
package com.evroren.lib.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evroren.lib.manager.PersistentData;
import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.ui.views.JTextView;
import com.evroren.lib.utils.image.AppLoadImage;
import com.velrotor.ui.R;

import java.util.ArrayList;
import java.util.Map;

public class CrushesAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<MatchUser> items;

    public CrushesAdapter(ArrayList<MatchUser> items, Activity activity) {

        this.activity = activity;
        this.items = items;

        // A null list is allowed; getCount then reports 0.
        if (this.items != null) {
            for (MatchUser user : this.items) {
                // Nothing changes between iterations, so the same recent entry is compared with
                // every user.
                Map.Entry<String, String> recent = PersistentData.getInstance().unreadCrushesList.getRecent();
                if (recent != null && recent.getKey().equals(user.getUserId())) {
                    user.setNewMessages(true);

                }
            }
        }

    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.cell_crushes, parent, false);
        }

        MatchUser item = items.get(position);

        // A null entry leaves a recycled row with its old content.
        if (item != null) {
            // A new holder is built on each call rather than kept as a tag, so findViewById runs
            // on every bind.
            CrushHolder crushHolder = new CrushHolder(convertView);
            initHolder(crushHolder, item);
        }

        return convertView;
    }


    private void initHolder(CrushHolder holder, MatchUser item) {
        if (holder != null) {
            holder.userName.setText(item.getUserDisplayName());
            if (TextUtils.isEmpty(item.getLastText())) {
                // With no last text, the row shows "Matched on" followed by the match date in
                // MM/dd/yyyy form.
                holder.userLastMessage.setText(String.format("Matched on %s", DateFormat.format("MM/dd/yyyy", item.getMatchedOn())));
            } else {
                holder.userLastMessage.setText(item.getLastText());
            }
            AppLoadImage.getInstance().loadImageWithGender(item.getUserProfilePicUrl(), item.getGender(), holder.userImage, true);
            holder.imgIsAd.setVisibility(item.isAdMatch() ? View.VISIBLE : View.GONE);
            holder.imgPaidMessage.setVisibility(item.isPaid() ? View.VISIBLE : View.GONE);
            // The icon and the bold style are both set or cleared here, so a recycled row cannot
            // keep another user's unread look.
            if (item.isUnreadMessagesFlag()) {
                holder.newMessage.setVisibility(View.VISIBLE);
                holder.userLastMessage.setTypeface(null, Typeface.BOLD);
            } else {
                holder.newMessage.setVisibility(View.GONE);
                holder.userLastMessage.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    public void updateList(ArrayList<MatchUser> list) {
        // A null list is ignored, and the current items stay.
        if (list != null) {
            for (MatchUser user : list) {
                Map.Entry<String, String> recent = PersistentData.getInstance().unreadCrushesList.getRecent();
                if (recent != null && recent.getKey().equals(user.getUserId())) {
                    user.setNewMessages(true);
                }
            }
            // The flagged list itself is kept, not a copy.
            this.items = list;
            notifyDataSetChanged();
        }
    }

    private class CrushHolder {
        public JTextView userName;
        public JTextView userLastMessage;
        public ImageView userImage, newMessage, imgPaidMessage, imgIsAd;

        public CrushHolder(View v) {
            userName = (JTextView) v.findViewById(R.id.text_title_cell_crushes);
            userLastMessage = (JTextView) v.findViewById(R.id.text_subtitle_cell_crushes);
            userImage = (ImageView) v.findViewById(R.id.image_cell_crushes);
            newMessage = (ImageView) v.findViewById(R.id.crush_receive_msg);
            imgPaidMessage = (ImageView) v.findViewById(R.id.img_icon_shalom_messages);
            imgIsAd = (ImageView) v.findViewById(R.id.iv_is_ad);
        }
    }
}
