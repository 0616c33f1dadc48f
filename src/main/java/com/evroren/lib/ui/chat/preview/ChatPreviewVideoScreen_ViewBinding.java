/*
 * Connects ChatPreviewVideoScreen's simpleExoPlayerView field to the view with id player_view and
 * releases it again in unbind.
 */
package com.evroren.lib.ui.chat.preview;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.velrotor.ui.R;

public class ChatPreviewVideoScreen_ViewBinding implements Unbinder {
  private ChatPreviewVideoScreen target;

  @UiThread
  public ChatPreviewVideoScreen_ViewBinding(ChatPreviewVideoScreen target) {
    // Uses the activity window's decor view as the root to search for the player view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatPreviewVideoScreen_ViewBinding(ChatPreviewVideoScreen target, View source) {
    this.target = target;

    // Throws when the view is missing or is not a SimpleExoPlayerView; the message names the
    // field.
    target.simpleExoPlayerView = Utils.findRequiredViewAsType(source, R.id.player_view, "field 'simpleExoPlayerView'", SimpleExoPlayerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatPreviewVideoScreen target = this.target;
    // The target is cleared before the field, so calling unbind a second time throws instead of
    // nulling again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.simpleExoPlayerView = null;
  }
}
