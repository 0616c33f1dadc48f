/*
 * Looks up the five view fields of an OwnMessageVoiceHolder in a source view by id, and nulls them
 * on unbind. Each lookup is required and checked against the field's declared type. A binding can
 * be cleared only once.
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

public class OwnMessageVoiceHolder_ViewBinding implements Unbinder {
  private OwnMessageVoiceHolder target;

  @UiThread
  public OwnMessageVoiceHolder_ViewBinding(OwnMessageVoiceHolder target, View source) {
    this.target = target;

    // Throws when the id is absent or the view is of another class. The quoted string labels the
    // field in that message.
    target.chatDate = Utils.findRequiredViewAsType(source, R.id.chat_date, "field 'chatDate'", AppCompatTextView.class);
    target.chatHour = Utils.findRequiredViewAsType(source, R.id.chat_hour, "field 'chatHour'", AppCompatTextView.class);
    target.chatUserIcon = Utils.findRequiredViewAsType(source, R.id.chat_user_icon, "field 'chatUserIcon'", AppCompatImageView.class);
    target.chatVoicePlay = Utils.findRequiredViewAsType(source, R.id.chat_voice_play, "field 'chatVoicePlay'", AppCompatImageView.class);
    target.chatVoiceDuration = Utils.findRequiredViewAsType(source, R.id.chat_voice_duration, "field 'chatVoiceDuration'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OwnMessageVoiceHolder target = this.target;
    // target is cleared on the first call, so calling again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chatDate = null;
    target.chatHour = null;
    target.chatUserIcon = null;
    target.chatVoicePlay = null;
    target.chatVoiceDuration = null;
  }
}
