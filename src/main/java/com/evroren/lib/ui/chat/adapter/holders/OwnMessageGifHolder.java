/*
 * Fills one GIF message row. The constructor lets ButterKnife bind the annotated view fields and
 * keeps the MatchUser. bind then fills the date, hour, read-status icon and GIF from a Message,
 * using helpers inherited from MessageBaseHolder.
 */
package com.evroren.lib.ui.chat.adapter.holders;

import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evroren.lib.model.chat.Message;
import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.ui.views.imageview.DynamicImageView;
import com.velrotor.ui.R;

public class OwnMessageGifHolder extends MessageBaseHolder {

  // DATE
  @BindView(R.id.chat_date)
  AppCompatTextView chatDate;
  // HOUR
  @BindView(R.id.chat_hour)
  AppCompatTextView chatHour;
  // USER ICON
  @BindView(R.id.chat_user_icon)
  AppCompatImageView chatUserIcon;

  // GIF
  @BindView(R.id.chat_gif)
  DynamicImageView chatGif;
  // MATCH USER
  private MatchUser matchUser;

  public OwnMessageGifHolder(View itemView, MatchUser matchUser) {
    super(itemView);
    // Must run after super(itemView) and before any bind call, because the annotated view fields
    // stay null until ButterKnife fills them here.
    ButterKnife.bind(this, itemView);
    this.matchUser = matchUser;
  }

  /**
   * A null message leaves every view as it was. showDate decides what addDate shows, and
   * isMessageRead goes to addReadStatus together with matchUser.
   */
  public void bind(@Nullable Message message, boolean showDate, boolean isMessageRead) {
    if (message != null) {

      // DATE
      addDate(message, chatDate, showDate);

      //  HOUR
      addCreateAt(message, chatHour);

      // MESSAGE STATUS
      addReadStatus(message, chatUserIcon, matchUser, isMessageRead);

      // GIF
      addPhotoRatio(message, chatGif);
      addGifAction(message, chatGif);
      addLoadGif(message, chatGif);
    }
  }
}
