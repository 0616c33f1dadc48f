/*
 * Shows a chat message that carries a song, with date and time labels, a sender icon, a play
 * button, a thumbnail and two song text labels. The constructor binds those views through
 * ButterKnife and stores the shared match user and the chat adapter. bind passes the message and
 * views to inherited MessageBaseHolder helpers in a fixed order. The play helper also gets the
 * adapter and two positions.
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

public class MessageSongHolder extends MessageBaseHolder {

    @BindView(com.velrotor.ui.R.id.chat_date)
    AppCompatTextView chatDate;

    @BindView(com.velrotor.ui.R.id.chat_hour)
    AppCompatTextView chatHour;

    @BindView(com.velrotor.ui.R.id.chat_user_icon)
    AppCompatImageView chatUserIcon;

    @BindView(com.velrotor.ui.R.id.chat_song_play)
    AppCompatImageView chatSongPlay;

    @BindView(com.velrotor.ui.R.id.chat_song_thumbnail)
    AppCompatImageView chatSongThumb;

    @BindView(com.velrotor.ui.R.id.chat_song_title)
    AppCompatTextView chatSongTitle;

    @BindView(com.velrotor.ui.R.id.chat_song_sub_title)
    AppCompatTextView chatSongSubTitle;

    private MatchUser matchUser;
    /**
     * Handed to addSongPlay on each bind, along with the positions, and not read anywhere else in
     * this class.
     */
    private ChatAdapter adapter;

    public MessageSongHolder(View itemView, MatchUser matchUser, ChatAdapter adapter) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.matchUser = matchUser;
        this.adapter = adapter;
    }

    /**
     * In the call below, addSongPlay takes selectedPosition before messageItemPosition, the
     * reverse of this method's own parameter order. A null message changes no view.
     */
    public void bind(@Nullable Message message, boolean showDate, boolean hideUserIcon, int messageItemPosition, int selectedPosition) {
        if (message != null) {
            // Add Date
            addDate(message, chatDate, showDate);
            // Add Create At
            addCreateAt(message, chatHour);
            // Add User Icon
            addUserIcon(message, chatUserIcon, matchUser, hideUserIcon);
            // Add Song Title
            addSongTitle(message, chatSongTitle);
            // Add Song Sub Title
            addSongSubTitle(message, chatSongSubTitle);
            // Add Song Play
            addSongPlay(message, chatSongPlay, adapter, selectedPosition, messageItemPosition);
            // Add Song Thumb
            addLoadSongPhoto(message, chatSongThumb);
        }
    }
}
