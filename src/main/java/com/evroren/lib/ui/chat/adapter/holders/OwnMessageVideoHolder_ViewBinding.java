/*
 * Fills each view field of an OwnMessageVideoHolder from a source view by id, and clears those
 * fields again on unbind. The constructor looks up five views, each one required and cast to its
 * field's type. unbind nulls the same five fields and works once per binding.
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

public class OwnMessageVideoHolder_ViewBinding implements Unbinder {
  private OwnMessageVideoHolder target;

  @UiThread
  public OwnMessageVideoHolder_ViewBinding(OwnMessageVideoHolder target, View source) {
    this.target = target;

    // If the id is missing or the view has another type, the lookup throws instead of leaving the
    // field null. The quoted text names the field in that error.
    target.chatDate = Utils.findRequiredViewAsType(source, R.id.chat_date, "field 'chatDate'", AppCompatTextView.class);
    target.chatHour = Utils.findRequiredViewAsType(source, R.id.chat_hour, "field 'chatHour'", AppCompatTextView.class);
    target.chatUserIcon = Utils.findRequiredViewAsType(source, R.id.chat_user_icon, "field 'chatUserIcon'", AppCompatImageView.class);
    target.chatVideoThumb = Utils.findRequiredViewAsType(source, R.id.chat_video_thumb, "field 'chatVideoThumb'", DynamicImageView.class);
    target.chatVideoPlay = Utils.findRequiredViewAsType(source, R.id.chat_video_play, "field 'chatVideoPlay'", AppCompatImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OwnMessageVideoHolder target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chatDate = null;
    target.chatHour = null;
    target.chatUserIcon = null;
    target.chatVideoThumb = null;
    target.chatVideoPlay = null;
  }
}
