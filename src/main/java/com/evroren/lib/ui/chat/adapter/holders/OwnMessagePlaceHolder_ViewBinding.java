/*
 * Links an OwnMessagePlaceHolder to its row. The constructor looks up six views by id and assigns
 * them to the holder's fields, and unbind nulls them. The target field records whether the link
 * still exists, so unbind is allowed once.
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

public class OwnMessagePlaceHolder_ViewBinding implements Unbinder {
  /**
   * The bound holder, cleared by unbind. A null value tells a repeated unbind that the bindings
   * are gone.
   */
  private OwnMessagePlaceHolder target;

  @UiThread
  public OwnMessagePlaceHolder_ViewBinding(OwnMessagePlaceHolder target, View source) {
    this.target = target;

    target.chatDate = Utils.findRequiredViewAsType(source, R.id.chat_date, "field 'chatDate'", AppCompatTextView.class);
    target.chatHour = Utils.findRequiredViewAsType(source, R.id.chat_hour, "field 'chatHour'", AppCompatTextView.class);
    target.chatUserIcon = Utils.findRequiredViewAsType(source, R.id.chat_user_icon, "field 'chatUserIcon'", AppCompatImageView.class);
    // The map is looked up as an AppCompatImageView, not a DynamicImageView. The layout's chat_map
    // view must be of that class.
    target.chatMap = Utils.findRequiredViewAsType(source, R.id.chat_map, "field 'chatMap'", AppCompatImageView.class);
    target.chatMapTitle = Utils.findRequiredViewAsType(source, R.id.chat_map_title, "field 'chatMapTitle'", AppCompatTextView.class);
    target.chatMapSubTitle = Utils.findRequiredViewAsType(source, R.id.chat_map_sub_title, "field 'chatMapSubTitle'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OwnMessagePlaceHolder target = this.target;
    // Fails fast on a second unbind instead of nulling fields on a holder that no longer belongs
    // to this binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the holder's references to the views, in the same order they were
    // assigned.
    target.chatDate = null;
    target.chatHour = null;
    target.chatUserIcon = null;
    target.chatMap = null;
    target.chatMapTitle = null;
    target.chatMapSubTitle = null;
  }
}
