/*
 * Binds ReferralScreen's message text and share button to their views by id, and clears them again
 * on unbind. The one-argument constructor searches the activity's whole decor view. unbind works
 * once; a second call throws because the target is already cleared.
 */
package com.evroren.lib.ui.referral;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velrotor.ui.R;

public class ReferralScreen_ViewBinding implements Unbinder {
  private ReferralScreen target;

  @UiThread
  public ReferralScreen_ViewBinding(ReferralScreen target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReferralScreen_ViewBinding(ReferralScreen target, View source) {
    this.target = target;

    // Both views are required. A missing id or a view of another type fails here, and the quoted
    // field name appears in that error.
    target.referralMessage = Utils.findRequiredViewAsType(source, R.id.referral_message, "field 'referralMessage'", AppCompatTextView.class);
    target.referralShare = Utils.findRequiredViewAsType(source, R.id.referral_share, "field 'referralShare'", AppCompatButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReferralScreen target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.referralMessage = null;
    target.referralShare = null;
  }
}
