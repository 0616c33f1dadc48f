/*
 * Finds the seven views of a song message row by id, writes them into the MessageSongHolder
 * fields, and nulls them all on unbind. Each lookup throws if its id is absent or if the view has
 * a different type, so the row layout must hold all seven ids with matching view types.
 */
package com.evroren.lib.ui.chat.adapter.holders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velrotor.ui.R;

public class MessageSongHolder_ViewBinding implements Unbinder {
    /**
     * Set once in the constructor and cleared by unbind; null means the bindings are already gone.
     */
    private MessageSongHolder target;

    @UiThread
    public MessageSongHolder_ViewBinding(MessageSongHolder target, View view) {
        this.target = target;
        target.chatDate = Utils.findRequiredViewAsType(view, R.id.chat_date, "field 'chatDate'", AppCompatTextView.class);
        target.chatHour = Utils.findRequiredViewAsType(view, R.id.chat_hour, "field 'chatHour'", AppCompatTextView.class);
        target.chatUserIcon = Utils.findRequiredViewAsType(view, R.id.chat_user_icon, "field 'chatUserIcon'", AppCompatImageView.class);
        target.chatSongPlay = Utils.findRequiredViewAsType(view, R.id.chat_song_play, "field 'chatSongPlay'", AppCompatImageView.class);
        // The id here is chat_song_thumbnail while the field is chatSongThumb; the quoted name in
        // the failure message follows the field, not the id.
        target.chatSongThumb = Utils.findRequiredViewAsType(view, R.id.chat_song_thumbnail, "field 'chatSongThumb'", AppCompatImageView.class);
        target.chatSongTitle = Utils.findRequiredViewAsType(view, R.id.chat_song_title, "field 'chatSongTitle'", AppCompatTextView.class);
        target.chatSongSubTitle = Utils.findRequiredViewAsType(view, R.id.chat_song_sub_title, "field 'chatSongSubTitle'", AppCompatTextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Read into a local first so the fields can still be cleared after target is set to null.
        MessageSongHolder messageSongHolder = this.target;
        if (messageSongHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        messageSongHolder.chatDate = null;
        messageSongHolder.chatHour = null;
        messageSongHolder.chatUserIcon = null;
        messageSongHolder.chatSongPlay = null;
        messageSongHolder.chatSongThumb = null;
        messageSongHolder.chatSongTitle = null;
        messageSongHolder.chatSongSubTitle = null;
    }
}
