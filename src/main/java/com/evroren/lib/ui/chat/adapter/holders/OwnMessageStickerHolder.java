/*
 * Fills one sticker message row. ButterKnife binds the views in the constructor, which also stores
 * the MatchUser. bind fills the date, hour, read-status icon and sticker image from a Message
 * through helpers inherited from MessageBaseHolder.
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

public class OwnMessageStickerHolder extends MessageBaseHolder {

  // DATE
  @BindView(R.id.chat_date)
  AppCompatTextView chatDate;
  // HOUR
  @BindView(R.id.chat_hour)
  AppCompatTextView chatHour;
  // USER ICON
  @BindView(R.id.chat_user_icon)
  AppCompatImageView chatUserIcon;

  // STICKER
  @BindView(R.id.chat_sticker)
  DynamicImageView chatSticker;
  // MATCH USER
  private MatchUser matchUser;

  public OwnMessageStickerHolder(View itemView, MatchUser matchUser) {
    super(itemView);
    // The annotated fields stay null until this call, so it comes before the holder is used in
    // bind.
    ButterKnife.bind(this, itemView);
    this.matchUser = matchUser;
  }

  /**
   * Does nothing when message is null. showDate goes to addDate, and isMessageRead together with
   * matchUser goes to addReadStatus.
   */
  public void bind(@Nullable Message message, boolean showDate, boolean isMessageRead) {
    if (message != null) {

      // DATE
      addDate(message, chatDate, showDate);

      //  HOUR
      addCreateAt(message, chatHour);

      // MESSAGE STATUS
      addReadStatus(message, chatUserIcon, matchUser, isMessageRead);

      // STICKER
      addPhotoRatio(message, chatSticker);
      // Like the GIF and photo rows, the sticker view first goes through addPhotoRatio and then
      // through its own action and load helpers.
      addStickerAction(message, chatSticker);
      addLoadStickerPhoto(message, chatSticker);
    }
  }
}
