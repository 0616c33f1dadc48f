/*
 * Connects ChatPreviewGifScreen's imageView field to the view with id image and releases it again
 * in unbind.
 */
package com.evroren.lib.ui.chat.preview;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velrotor.ui.R;

public class ChatPreviewGifScreen_ViewBinding implements Unbinder {
  private ChatPreviewGifScreen target;

  @UiThread
  public ChatPreviewGifScreen_ViewBinding(ChatPreviewGifScreen target) {
    // Uses the activity window's decor view as the root to search for the bound view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatPreviewGifScreen_ViewBinding(ChatPreviewGifScreen target, View source) {
    this.target = target;

    // Throws when the view is missing or of another type; the message names the field.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", AppCompatImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatPreviewGifScreen target = this.target;
    // The target is cleared before the field, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
  }
}
