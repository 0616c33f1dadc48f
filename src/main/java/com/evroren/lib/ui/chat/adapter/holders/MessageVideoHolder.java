/*
 * Shows a chat message that carries a video, with date and time labels, a sender icon, a thumbnail
 * and a separate play button. The constructor binds these views through ButterKnife and stores the
 * match user. bind passes the message and views to MessageBaseHolder helpers in a fixed order.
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

public class MessageVideoHolder extends MessageBaseHolder {

    @BindView(com.velrotor.ui.R.id.chat_date)
    AppCompatTextView chatDate;

    @BindView(com.velrotor.ui.R.id.chat_hour)
    AppCompatTextView chatHour;

    @BindView(com.velrotor.ui.R.id.chat_user_icon)
    AppCompatImageView chatUserIcon;

    @BindView(com.velrotor.ui.R.id.chat_video_thumb)
    DynamicImageView chatVideoThumb;

    @BindView(com.velrotor.ui.R.id.chat_video_play)
    AppCompatImageView chatVideoPlay;

    private MatchUser matchUser;

    public MessageVideoHolder(View itemView, MatchUser matchUser) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.matchUser = matchUser;
    }

    /**
     * addPhotoRatio and addLoadVideoPhoto both work on the thumbnail, while addVideoAction gets
     * the play button instead. A null message leaves every view as it was.
     */
    public void bind(@Nullable Message message, boolean showDate, boolean hideUserIcon) {
        if (message != null) {
            // Add Date
            addDate(message, chatDate, showDate);
            // Add Create At
            addCreateAt(message, chatHour);
            // Add User Icon
            addUserIcon(message, chatUserIcon, matchUser, hideUserIcon);
            // Add Photo Ratio
            addPhotoRatio(message, chatVideoThumb);
            // Add Photo
            addLoadVideoPhoto(message, chatVideoThumb);
            // Add Handler
            addVideoAction(message, chatVideoPlay);
        }
    }
}
