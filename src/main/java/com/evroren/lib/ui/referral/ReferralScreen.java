/*
 * Shows a referral message. Tapping share fetches a referral link from the server and passes a
 * share text containing it to the share action. The window spans the full width but is only as
 * tall as its content. The request is kept in a field so onDestroy can stop it if the screen
 * closes while it runs. On success the screen finishes after sharing; on error only the loading
 * dialog is hidden and the screen stays open.
 */
package com.evroren.lib.ui.referral;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evroren.lib.BaseActivity;
import com.evroren.lib.model.referral.ReferralResponse;
import com.evroren.lib.net.server.AppRequestManager;
import com.evroren.lib.net.server.request.GetReferralLinkRequest;
import com.evroren.lib.ui.views.load.AppLoadUtil;
import com.evroren.lib.utils.AppUtils;
import com.velrotor.ui.R;

public class ReferralScreen extends BaseActivity{

  private GetReferralLinkRequest getReferralLinkRequest;

  @BindView(R.id.referral_message) AppCompatTextView referralMessage;
  @BindView(R.id.referral_share) AppCompatButton referralShare;

  /**
   * Does nothing when no activity is given.
   */
  public static void openScreen(@Nullable Activity activity){
    if(activity != null){
      activity.startActivity(new Intent(activity, ReferralScreen.class));
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.referral_screen);
    // Binding must run right after the layout is set, because addMessage and addShareAction use
    // the bound views.
    ButterKnife.bind(this);

    // Changes the window size after the content is set, so it is full width and content height.
    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    getWindow().setAttributes(params);

    addMessage();
    addShareAction();
    addCloseAction();
  }

  private void addMessage() {
    // The app name fills the placeholder in the referral text, which is then parsed as HTML.
    String message = String.format(getString(R.string.referral_info),
        getString(R.string.app_name));
    referralMessage.setText(AppUtils.fromHtml(message));
  }

  private void addShareAction() {
    referralShare.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        addGetReferralLink();
      }
    });
  }

  private void addGetReferralLink(){
    AppLoadUtil.getInstance().showProgressDialog(getString(R.string.loading));
    // Each tap builds a new request and overwrites the field, so onDestroy stops only the latest
    // one.
    getReferralLinkRequest = new GetReferralLinkRequest(new Response.Listener<ReferralResponse>() {
      @Override public void onResponse(ReferralResponse response) {
        AppLoadUtil.getInstance().hideProgressDialog();
        // The app name and the payload fill the share message's two placeholders, in that order.
        String message = String.format(getString(R.string.referral_share_message),
            getString(R.string.app_name), String.valueOf(response.getPayload()));
        AppUtils.getInstance().shareAction(ReferralScreen.this, message);
        finish();
      }
    }, new Response.ErrorListener() {
      @Override public void onErrorResponse(VolleyError error) {
        AppLoadUtil.getInstance().hideProgressDialog();
      }
    });
    AppRequestManager.getInstance().startTask(getReferralLinkRequest);
  }

  private void addCloseAction() {
    findViewById(R.id.referral_close).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    AppRequestManager.getInstance().stopTask(getReferralLinkRequest);
  }
}
