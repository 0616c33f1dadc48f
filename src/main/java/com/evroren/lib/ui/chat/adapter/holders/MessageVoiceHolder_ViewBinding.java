/*
 * Connects a MessageVoiceHolder to its row layout. The constructor looks up five views by id and
 * stores them in the holder's fields, and unbind clears those fields again. The stored target
 * records whether the views are still attached, so unbind may run only once per binding.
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

public class MessageVoiceHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are filled here. unbind sets it to null, and that is how a second unbind
   * call is detected.
   */
  private MessageVoiceHolder target;

  @UiThread
  public MessageVoiceHolder_ViewBinding(MessageVoiceHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException when the id is missing from source or
    // the view has a different type. The quoted field name is used in that message.
    target.chatDate = Utils.findRequiredViewAsType(source, R.id.chat_date, "field 'chatDate'", AppCompatTextView.class);
    target.chatHour = Utils.findRequiredViewAsType(source, R.id.chat_hour, "field 'chatHour'", AppCompatTextView.class);
    target.chatUserIcon = Utils.findRequiredViewAsType(source, R.id.chat_user_icon, "field 'chatUserIcon'", AppCompatImageView.class);
    target.chatVoicePlay = Utils.findRequiredViewAsType(source, R.id.chat_voice_play, "field 'chatVoicePlay'", AppCompatImageView.class);
    target.chatVoiceDuration = Utils.findRequiredViewAsType(source, R.id.chat_voice_duration, "field 'chatVoiceDuration'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageVoiceHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chatDate = null;
    target.chatHour = null;
    target.chatUserIcon = null;
    target.chatVoicePlay = null;
    target.chatVoiceDuration = null;
  }
}
