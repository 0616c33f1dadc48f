/*
 * Shows a voice chat message with date and time labels, a sender icon, a play button and a
 * duration label. The constructor binds these views through ButterKnife and stores the shared
 * match user and the chat adapter. bind hands the message and views to MessageBaseHolder helpers,
 * and the play helper also gets the adapter and two positions.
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
import com.evroren.lib.ui.chat.adapter.ChatAdapter;

public class MessageVoiceHolder extends MessageBaseHolder {

    @BindView(com.velrotor.ui.R.id.chat_date)
    AppCompatTextView chatDate;

    @BindView(com.velrotor.ui.R.id.chat_hour)
    AppCompatTextView chatHour;

    @BindView(com.velrotor.ui.R.id.chat_user_icon)
    AppCompatImageView chatUserIcon;

    @BindView(com.velrotor.ui.R.id.chat_voice_play)
    AppCompatImageView chatVoicePlay;

    @BindView(com.velrotor.ui.R.id.chat_voice_duration)
    AppCompatTextView chatVoiceDuration;

    private MatchUser matchUser;
    /**
     * Only passed on to addVoicePlay, along with the two positions from bind.
     */
    private ChatAdapter adapter;

    public MessageVoiceHolder(View itemView, MatchUser matchUser, ChatAdapter adapter) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.matchUser = matchUser;
        this.adapter = adapter;
    }

    /**
     * addVoicePlay receives selectedPosition before messageItemPosition, the reverse of this
     * method's parameter order. A null message changes nothing.
     */
    public void bind(@Nullable Message message, boolean showDate, boolean hideUserIcon, int messageItemPosition, int selectedPosition) {
        if (message != null) {
            // Add Date
            addDate(message, chatDate, showDate);
            // Add Create At
            addCreateAt(message, chatHour);
            // Add User Icon
            addUserIcon(message, chatUserIcon, matchUser, hideUserIcon);
            // Add Voice Player
            addVoicePlay(message, chatVoicePlay, adapter, selectedPosition, messageItemPosition);
            // Add Voice Duration
            addVoiceDuration(message, chatVoiceDuration);
        }
    }
}
