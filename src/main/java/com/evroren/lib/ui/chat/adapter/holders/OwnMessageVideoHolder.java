/*
 * Shows one outgoing video message in a chat row. The constructor fills the annotated view fields
 * by id and keeps the match user. bind then hands the message and those views to the base holder's
 * helpers in a fixed order.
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

public class OwnMessageVideoHolder extends MessageBaseHolder {

    @BindView(R.id.chat_date)
    AppCompatTextView chatDate;
    @BindView(R.id.chat_hour)
    AppCompatTextView chatHour;
    @BindView(R.id.chat_user_icon)
    AppCompatImageView chatUserIcon;
    @BindView(R.id.chat_video_thumb)
    DynamicImageView chatVideoThumb;
    @BindView(R.id.chat_video_play)
    AppCompatImageView chatVideoPlay;

    /**
     * Kept from construction and given to the read-status helper on every bind.
     */
    private MatchUser matchUser;

    public OwnMessageVideoHolder(View itemView, MatchUser matchUser) {
        super(itemView);
        // Must run before bind, because it fills the view fields that bind passes on.
        ButterKnife.bind(this, itemView);

        this.matchUser = matchUser;
    }

    public void bind(@Nullable Message message, boolean showDate, boolean isLastMessage) {
        // A null message changes no view, so the row keeps whatever an earlier bind left in it.
        if (message != null) {
            addDate(message, chatDate, showDate);
            addCreateAt(message, chatHour);
            addReadStatus(message, chatUserIcon, matchUser, isLastMessage);
            // This call and the next both act on chatVideoThumb, with the ratio set first.
            addPhotoRatio(message, chatVideoThumb);
            addLoadVideoPhoto(message, chatVideoThumb);
            addVideoAction(message, chatVideoPlay);
        }
    }
}
