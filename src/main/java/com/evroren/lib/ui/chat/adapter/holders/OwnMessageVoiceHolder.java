/*
 * Shows one outgoing voice message in a chat row. The constructor fills the view fields by id and
 * keeps the adapter and match user. bind passes the message, those views, the adapter and two row
 * positions to the base holder's helpers.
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
import com.velrotor.ui.R;

public class OwnMessageVoiceHolder extends MessageBaseHolder {

    @BindView(R.id.chat_date)
    AppCompatTextView chatDate;
    @BindView(R.id.chat_hour)
    AppCompatTextView chatHour;
    @BindView(R.id.chat_voice_duration)
    AppCompatTextView chatVoiceDuration;
    @BindView(R.id.chat_user_icon)
    AppCompatImageView chatUserIcon;
    @BindView(R.id.chat_voice_play)
    AppCompatImageView chatVoicePlay;

    /**
     * Kept only so it can be handed to the play helper on each bind.
     */
    private ChatAdapter adapter;
    private MatchUser matchUser;

    public OwnMessageVoiceHolder(View view, ChatAdapter adapter, MatchUser matchUser) {
        super(view);
        ButterKnife.bind(this, view);

        this.adapter = adapter;
        this.matchUser = matchUser;
    }

    /**
     * Both ints go only to addVoicePlay, with playedPosition first and position second, the
     * reverse of this method's parameter order.
     */
    public void bind(@Nullable Message message, boolean showDate, boolean isLastMessage, int position, int playedPosition) {
        // A null message leaves every view as it was.
        if (message != null) {
            addDate(message, chatDate, showDate);
            addCreateAt(message, chatHour);
            addReadStatus(message, chatUserIcon, matchUser, isLastMessage);
            addVoicePlay(message, chatVoicePlay, adapter, playedPosition, position);
            addVoiceDuration(message, chatVoiceDuration);
        }
    }
}
