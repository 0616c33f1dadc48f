/*
 * Shows a chat row with only a date label, a time label and a sender icon; the constructor binds
 * them through ButterKnife and bind fills them from the message.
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

public class MessageTypingHolder extends MessageBaseHolder {

    @BindView(com.velrotor.ui.R.id.chat_date)
    AppCompatTextView chatDate;

    @BindView(com.velrotor.ui.R.id.chat_hour)
    AppCompatTextView chatHour;

    @BindView(com.velrotor.ui.R.id.chat_user_icon)
    AppCompatImageView chatUserIcon;

    /**
     * Passed to addUserIcon on each bind.
     */
    private MatchUser matchUser;

    public MessageTypingHolder(View itemView, MatchUser matchUser) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.matchUser = matchUser;
    }

    /**
     * Only the date, time and icon helpers run here. A null message leaves the three views
     * unchanged.
     */
    public void bind(@Nullable Message message, boolean showDate, boolean hideUserIcon) {
        if (message != null) {
            // Add Date
            addDate(message, chatDate, showDate);
            // Add Create At
            addCreateAt(message, chatHour);
            // Add User Icon
            addUserIcon(message, chatUserIcon, matchUser, hideUserIcon);
        }
    }
}
