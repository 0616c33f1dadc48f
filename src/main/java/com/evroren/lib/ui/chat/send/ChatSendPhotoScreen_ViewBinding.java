/*
 * Connects ChatSendPhotoScreen's three view fields to the views with matching ids when the
 * activity binds, and clears them again on unbind. The one-argument constructor searches the
 * window's decor view, so it must run after setContentView.
 */
package com.evroren.lib.ui.chat.send;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velrotor.ui.R;

public class ChatSendPhotoScreen_ViewBinding implements Unbinder {
  private ChatSendPhotoScreen target;

  @UiThread
  public ChatSendPhotoScreen_ViewBinding(ChatSendPhotoScreen target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatSendPhotoScreen_ViewBinding(ChatSendPhotoScreen target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view has another type, so a
    // layout mismatch shows up at bind time.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", AppCompatImageView.class);
    target.sendAction = Utils.findRequiredViewAsType(source, R.id.send_action, "field 'sendAction'", AppCompatImageView.class);
    target.sendVipAction = Utils.findRequiredViewAsType(source, R.id.send_vip_action, "field 'sendVipAction'", AppCompatButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatSendPhotoScreen target = this.target;
    // A second unbind throws, since target is cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.sendAction = null;
    target.sendVipAction = null;
  }
}
