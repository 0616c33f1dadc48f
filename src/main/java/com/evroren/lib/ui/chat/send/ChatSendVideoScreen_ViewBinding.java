/*
 * Connects ChatSendVideoScreen's four view fields, including the SimpleExoPlayerView, to the views
 * with matching ids, and clears them on unbind. The one-argument constructor looks them up in the
 * window's decor view, so the content view must already be set. The activity's player setup and
 * icon handlers rely on these fields being filled before they run.
 */
package com.evroren.lib.ui.chat.send;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.velrotor.ui.R;

public class ChatSendVideoScreen_ViewBinding implements Unbinder {
  private ChatSendVideoScreen target;

  @UiThread
  public ChatSendVideoScreen_ViewBinding(ChatSendVideoScreen target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatSendVideoScreen_ViewBinding(ChatSendVideoScreen target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type, so a mismatched
    // layout fails here rather than later during playback.
    target.simpleExoPlayerView = Utils.findRequiredViewAsType(source, R.id.player_view, "field 'simpleExoPlayerView'", SimpleExoPlayerView.class);
    target.videoPlayIcon = Utils.findRequiredViewAsType(source, R.id.video_play_icon, "field 'videoPlayIcon'", AppCompatImageView.class);
    target.sendAction = Utils.findRequiredViewAsType(source, R.id.send_action, "field 'sendAction'", AppCompatImageView.class);
    target.sendVipAction = Utils.findRequiredViewAsType(source, R.id.send_vip_action, "field 'sendVipAction'", AppCompatButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatSendVideoScreen target = this.target;
    // Unbinding twice throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.simpleExoPlayerView = null;
    target.videoPlayIcon = null;
    target.sendAction = null;
    target.sendVipAction = null;
  }
}
