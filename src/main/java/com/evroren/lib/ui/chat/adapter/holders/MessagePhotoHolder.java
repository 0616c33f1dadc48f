/*
 * Chat row for a photo message: it binds the row's views, including a progress bar, and fills the
 * date, time, sender icon, aspect ratio, tap action and image on each bind.
 */
package com.evroren.lib.ui.chat.adapter.holders;

import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evroren.lib.model.chat.Message;
import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.ui.views.imageview.DynamicImageView;
import com.velrotor.ui.R;

public class MessagePhotoHolder extends MessageBaseHolder {
    //Views
    @BindView(R.id.chat_date)
    AppCompatTextView chatDate;
    @BindView(R.id.chat_hour)
    AppCompatTextView chatHour;
    @BindView(R.id.chat_user_icon)
    AppCompatImageView chatUserIcon;
    @BindView(R.id.chat_photo)
    DynamicImageView chatPhoto;
    @BindView(R.id.chat_load)
    ProgressBar chatLoad;
    private MatchUser matchUser;

    public MessagePhotoHolder(View itemView, MatchUser matchUser) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.matchUser = matchUser;
    }

    public void bind(@Nullable final Message message, boolean showDate, boolean lastUserMessage) {
        if (message != null) {
            addDate(message, chatDate, showDate);
            addCreateAt(message, chatHour);
            addUserIcon(message, chatUserIcon, matchUser, lastUserMessage);
            // The ratio is applied first, so the image view has its final height while the load is
            // still running.
            addPhotoRatio(message, chatPhoto);
            addPhotoAction(message, chatPhoto);
            // The progress bar is passed along so the load hides it once the image is ready.
            addLoadPhoto(message, chatPhoto, chatLoad);
        }
    }
}
