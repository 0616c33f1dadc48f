/*
 * Chat row for a GIF message: it binds the row's views and the match user once, then fills the
 * date, time, sender icon, aspect ratio, tap action and animated image on each bind.
 */
package com.evroren.lib.ui.chat.adapter.holders;

import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evroren.lib.model.chat.Message;
import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.ui.views.imageview.DynamicImageView;
import com.velrotor.ui.R;

public class MessageGifHolder extends MessageBaseHolder {
    //Views
    @BindView(R.id.chat_date)
    AppCompatTextView chatDate;
    @BindView(R.id.chat_hour)
    AppCompatTextView chatHour;
    @BindView(R.id.chat_user_icon)
    AppCompatImageView chatUserIcon;
    @BindView(R.id.chat_gif)
    DynamicImageView chatGif;
    private MatchUser matchUser;

    public MessageGifHolder(View itemView, MatchUser matchUser) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.matchUser = matchUser;
    }

    public void bind(@Nullable final Message message, boolean showDate, boolean lastUserMessage) {
        if (message != null) {
            addDate(message, chatDate, showDate);
            addCreateAt(message, chatHour);
            // lastUserMessage is passed as hideIcon, so the sender icon is hidden on the last
            // message from the user.
            addUserIcon(message, chatUserIcon, matchUser, lastUserMessage);
            addPhotoRatio(message, chatGif);
            addGifAction(message, chatGif);
            // The ratio is set before the load, so the view has its height before the GIF arrives.
            addLoadGif(message, chatGif);
        }
    }
}
