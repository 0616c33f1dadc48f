/*
 * Shows the current user a come-back time and two swipe limit values from SwipeLimitControl. It
 * offers buttons that open the VIP screen, open profile editing, or share a fixed text. Views are
 * found once in initItems, and every later setup call uses them, so it runs first. The VIP and
 * edit buttons finish this screen after starting the next one; share leaves it open.
 */
package com.evroren.lib.ui.swipe;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;

import com.evroren.lib.BaseActivity;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.ui.buy.ProfileVip;
import com.evroren.lib.ui.fragments.UserProfileEditActivity;
import com.evroren.lib.utils.AppUtils;
import com.velrotor.ui.R;

public class AdSwipeLimitActv extends BaseActivity {

  private AppCompatImageView closeIcon;

  private AppCompatTextView subtitle;
  private AppCompatTextView info;
  private FrameLayout goVipButton;
  private View edit;
  private View share;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ad_swipe_limit_actv);

    initItems();
    addCloseAction();
    addSubTitle();
    addInfo();
    addGoVip();
    addEdit();
    addShare();
  }

  private void initItems() {
    closeIcon = (AppCompatImageView) findViewById(R.id.close_icon);
    subtitle = (AppCompatTextView) findViewById(R.id.subtitle);
    info = (AppCompatTextView) findViewById(R.id.info);
    goVipButton = (FrameLayout) findViewById(R.id.go_vip);
    edit = findViewById(R.id.edit);
    share = findViewById(R.id.share);
  }

  private void addCloseAction(){
    closeIcon.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        onBackPressed();
      }
    });
  }

  /**
   * Without a current user, the subtitle keeps the text from the layout.
   */
  private void addSubTitle(){
    CurrentUser user = SettingManager.getInstance().getCurrentUser();
    if(user != null){
      String message = String.format(getString(R.string.ad_swipe_limit_sub_title),
          SwipeLimitControl.getInstance().getComeBackTime(user));
      subtitle.setText(message);
    }
  }

  private void addInfo(){
    CurrentUser user = SettingManager.getInstance().getCurrentUser();
    // The info line also needs a current swipes record. Rule 1's limit fills the first placeholder
    // and rule 2's the second, and the result is shown as HTML.
    if(user != null
        && SettingManager.getInstance().getCurrentSwipes(SettingManager.getInstance().getCurrentUser()) != null){
      String message = String.format(getString(R.string.ad_swipe_limit_info),
          String.valueOf(SwipeLimitControl.getInstance().getRule01Limit(user)),
          String.valueOf(SwipeLimitControl.getInstance().getRule02Limit(user)));
      info.setText(Html.fromHtml(message));
    }
  }

  private void addGoVip(){
    goVipButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(AdSwipeLimitActv.this, ProfileVip.class);
        startActivity(intent);
        finish();
      }
    });
  }

  private void addEdit(){
    edit.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(AdSwipeLimitActv.this, UserProfileEditActivity.class);
        startActivity(intent);
        // Enter animation 0 means the new screen has none; this screen leaves with the slide-left
        // animation.
        overridePendingTransition(0, R.anim.activity_slide_left);
        finish();
      }
    });
  }

  private void addShare(){
    share.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        AppUtils.getInstance().shareAction(AdSwipeLimitActv.this,
            getResources().getString(R.string.velrotor_on_android_text));
      }
    });
  }

  /**
   * Only delegates to the default back behaviour, which the close icon also triggers.
   */
  @Override public void onBackPressed() {
    super.onBackPressed();
  }
}
