/*
 * Connects an OwnMessageGifHolder's four view fields to views found by id in its row, and
 * disconnects them in unbind. The binding lasts from construction until a single unbind call.
 */
package com.evroren.lib.ui.chat.adapter.holders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evroren.lib.ui.views.imageview.DynamicImageView;
import com.velrotor.ui.R;

public class OwnMessageGifHolder_ViewBinding implements Unbinder {
  /**
   * Non-null exactly while the views are attached. Clearing it is what turns a repeated unbind
   * into an exception.
   */
  private OwnMessageGifHolder target;

  @UiThread
  public OwnMessageGifHolder_ViewBinding(OwnMessageGifHolder target, View source) {
    this.target = target;

    target.chatDate = Utils.findRequiredViewAsType(source, R.id.chat_date, "field 'chatDate'", AppCompatTextView.class);
    target.chatHour = Utils.findRequiredViewAsType(source, R.id.chat_hour, "field 'chatHour'", AppCompatTextView.class);
    target.chatUserIcon = Utils.findRequiredViewAsType(source, R.id.chat_user_icon, "field 'chatUserIcon'", AppCompatImageView.class);
    // The view under chat_gif must be a DynamicImageView, or this lookup throws and the holder
    // cannot be built.
    target.chatGif = Utils.findRequiredViewAsType(source, R.id.chat_gif, "field 'chatGif'", DynamicImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The local copy lets the field be cleared before the views are nulled. A second call then
    // reaches the null check and throws.
    OwnMessageGifHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chatDate = null;
    target.chatHour = null;
    target.chatUserIcon = null;
    target.chatGif = null;
  }
}
