/*
 * Shows a chat message that carries a sticker, along with date and time labels and the sender
 * icon. The constructor binds the views through ButterKnife and stores the match user. bind hands
 * the message and views to MessageBaseHolder helpers in order.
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

public class MessageStickerHolder extends MessageBaseHolder {

    @BindView(com.velrotor.ui.R.id.chat_date)
    AppCompatTextView chatDate;

    @BindView(com.velrotor.ui.R.id.chat_hour)
    AppCompatTextView chatHour;

    @BindView(com.velrotor.ui.R.id.chat_user_icon)
    AppCompatImageView chatUserIcon;

    /**
     * A DynamicImageView rather than a plain image view; in bind, this same instance goes to
     * addPhotoRatio, then addStickerAction, then addLoadStickerPhoto.
     */
    @BindView(com.velrotor.ui.R.id.chat_sticker)
    DynamicImageView chatSticker;

    private MatchUser matchUser;

    public MessageStickerHolder(View itemView, MatchUser matchUser) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.matchUser = matchUser;
    }

    /**
     * Does nothing when the message is null, so the views keep their earlier content.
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
            addPhotoRatio(message, chatSticker);
            // Add Handler
            addStickerAction(message, chatSticker);
            // Add Load Sticker
            addLoadStickerPhoto(message, chatSticker);
        }
    }
}
