/*
 * Connects an OwnMessageSongHolder to its row. The constructor finds seven views by id, including
 * a play control, a thumbnail, a title and a subtitle, and stores them in the holder; unbind
 * clears them. Construction fails if any view is missing or has the wrong class, and unbind works
 * only once.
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

public class OwnMessageSongHolder_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind. A null value marks the bindings as released.
   */
  private OwnMessageSongHolder target;

  @UiThread
  public OwnMessageSongHolder_ViewBinding(OwnMessageSongHolder target, View source) {
    this.target = target;

    target.chatDate = Utils.findRequiredViewAsType(source, R.id.chat_date, "field 'chatDate'", AppCompatTextView.class);
    target.chatHour = Utils.findRequiredViewAsType(source, R.id.chat_hour, "field 'chatHour'", AppCompatTextView.class);
    target.chatUserIcon = Utils.findRequiredViewAsType(source, R.id.chat_user_icon, "field 'chatUserIcon'", AppCompatImageView.class);
    target.chatSongPlay = Utils.findRequiredViewAsType(source, R.id.chat_song_play, "field 'chatSongPlay'", AppCompatImageView.class);
    // Field and id names differ here: chatSongThumb is read from chat_song_thumbnail. A lookup
    // failure quotes the field name, not the id.
    target.chatSongThumb = Utils.findRequiredViewAsType(source, R.id.chat_song_thumbnail, "field 'chatSongThumb'", AppCompatImageView.class);
    target.chatSongTitle = Utils.findRequiredViewAsType(source, R.id.chat_song_title, "field 'chatSongTitle'", AppCompatTextView.class);
    target.chatSongSubTitle = Utils.findRequiredViewAsType(source, R.id.chat_song_sub_title, "field 'chatSongSubTitle'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OwnMessageSongHolder target = this.target;
    // Clearing target before the fields means a repeated call throws at the null check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All seven fields are reset, so the holder keeps no reference to the row's views.
    target.chatDate = null;
    target.chatHour = null;
    target.chatUserIcon = null;
    target.chatSongPlay = null;
    target.chatSongThumb = null;
    target.chatSongTitle = null;
    target.chatSongSubTitle = null;
  }
}
