/*
 * Attaches an OwnMessagePhotoHolder to its row by finding five views by id, and detaches them
 * again in unbind. Each lookup must match both the id and the expected class, or construction
 * fails.
 */
package com.evroren.lib.ui.chat.adapter.holders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evroren.lib.ui.views.imageview.DynamicImageView;
import com.velrotor.ui.R;

public class OwnMessagePhotoHolder_ViewBinding implements Unbinder {
  /**
   * Holds the bound holder until unbind. A null value means the bindings are already cleared.
   */
  private OwnMessagePhotoHolder target;

  @UiThread
  public OwnMessagePhotoHolder_ViewBinding(OwnMessagePhotoHolder target, View source) {
    this.target = target;

    target.chatDate = Utils.findRequiredViewAsType(source, R.id.chat_date, "field 'chatDate'", AppCompatTextView.class);
    target.chatHour = Utils.findRequiredViewAsType(source, R.id.chat_hour, "field 'chatHour'", AppCompatTextView.class);
    target.chatUserIcon = Utils.findRequiredViewAsType(source, R.id.chat_user_icon, "field 'chatUserIcon'", AppCompatImageView.class);
    target.chatPhoto = Utils.findRequiredViewAsType(source, R.id.chat_photo, "field 'chatPhoto'", DynamicImageView.class);
    // chat_load must be a ProgressBar. Any other view type under that id makes
    // findRequiredViewAsType throw IllegalStateException.
    target.chatLoad = Utils.findRequiredViewAsType(source, R.id.chat_load, "field 'chatLoad'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OwnMessagePhotoHolder target = this.target;
    // Throwing here stops a second unbind from running on a holder that is already detached.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chatDate = null;
    target.chatHour = null;
    target.chatUserIcon = null;
    target.chatPhoto = null;
    // After this the holder no longer references any of the five views. Using them before a new
    // binding would hit null.
    target.chatLoad = null;
  }
}
