/*
 * Shows a plain text chat message with its date label, time label and sender icon. The constructor
 * binds the views through ButterKnife and stores the match user, and bind fills the views from the
 * message.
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

public class MessageTextHolder extends MessageBaseHolder {

    @BindView(com.velrotor.ui.R.id.chat_date)
    AppCompatTextView chatDate;

    @BindView(com.velrotor.ui.R.id.chat_hour)
    AppCompatTextView chatHour;

    @BindView(com.velrotor.ui.R.id.chat_user_icon)
    AppCompatImageView chatUserIcon;

    @BindView(com.velrotor.ui.R.id.chat_message)
    AppCompatTextView chatMessage;

    private MatchUser matchUser;

    public MessageTextHolder(View itemView, MatchUser matchUser) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.matchUser = matchUser;
    }

    /**
     * The text is set here directly rather than through a MessageBaseHolder helper. A null message
     * leaves all four views as they were.
     */
    public void bind(@Nullable Message message, boolean showDate, boolean hideUserIcon) {
        if (message != null) {
            // Add Date
            addDate(message, chatDate, showDate);
            // Add Create At
            addCreateAt(message, chatHour);
            // Add User Icon
            addUserIcon(message, chatUserIcon, matchUser, hideUserIcon);
            // Set Message
            chatMessage.setText(String.valueOf(message.getText()));
        }
    }
}
