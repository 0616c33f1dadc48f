/*
 * Connects an OwnMessageStickerHolder to its row by finding four views by id and storing them in
 * its fields, and unbind nulls them again. The target reference shows whether the views are still
 * attached, so unbind may run once.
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

public class OwnMessageStickerHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields this binding fills. It becomes null after unbind.
   */
  private OwnMessageStickerHolder target;

  @UiThread
  public OwnMessageStickerHolder_ViewBinding(OwnMessageStickerHolder target, View source) {
    this.target = target;

    target.chatDate = Utils.findRequiredViewAsType(source, R.id.chat_date, "field 'chatDate'", AppCompatTextView.class);
    target.chatHour = Utils.findRequiredViewAsType(source, R.id.chat_hour, "field 'chatHour'", AppCompatTextView.class);
    target.chatUserIcon = Utils.findRequiredViewAsType(source, R.id.chat_user_icon, "field 'chatUserIcon'", AppCompatImageView.class);
    // chat_sticker must be a DynamicImageView, or findRequiredViewAsType throws and no holder is
    // created.
    target.chatSticker = Utils.findRequiredViewAsType(source, R.id.chat_sticker, "field 'chatSticker'", DynamicImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OwnMessageStickerHolder target = this.target;
    // Throws IllegalStateException on a repeated unbind, since the target was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chatDate = null;
    target.chatHour = null;
    target.chatUserIcon = null;
    target.chatSticker = null;
  }
}
