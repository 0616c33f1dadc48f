/*
 * Fills one photo message row. ButterKnife binds its views, including a ProgressBar, in the
 * constructor, which also keeps the MatchUser. bind fills the date, hour, read-status icon and
 * photo from a Message through helpers inherited from MessageBaseHolder.
 */
package com.evroren.lib.ui.chat.adapter.holders;

import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evroren.lib.model.chat.Message;
import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.ui.views.imageview.DynamicImageView;
import com.velrotor.ui.R;

public class OwnMessagePhotoHolder extends MessageBaseHolder {

  // DATE
  @BindView(R.id.chat_date)
  AppCompatTextView chatDate;
  // HOUR
  @BindView(R.id.chat_hour)
  AppCompatTextView chatHour;
  // USER ICON
  @BindView(R.id.chat_user_icon)
  AppCompatImageView chatUserIcon;

  // MESSAGE PHOTO
  @BindView(R.id.chat_photo)
  DynamicImageView chatPhoto;
  // MESSAGE PROGRESS
  @BindView(R.id.chat_load)
  ProgressBar chatLoad;
  // MATCH USER
  private MatchUser matchUser;

  public OwnMessagePhotoHolder(View itemView, MatchUser matchUser) {
    super(itemView);
    // Binding happens here, before the MatchUser is stored. The view fields are null until this
    // call returns, so bind must not run earlier.
    ButterKnife.bind(this, itemView);
    this.matchUser = matchUser;
  }

  /**
   * Does nothing for a null message, and recycled views then keep their earlier content. showDate
   * is passed to addDate, and isMessageRead is passed to addReadStatus.
   */
  public void bind(@Nullable Message message, boolean showDate, boolean isMessageRead) {
    if (message != null) {

      // DATE
      addDate(message, chatDate, showDate);

      //  HOUR
      addCreateAt(message, chatHour);

      // MESSAGE STATUS
      addReadStatus(message, chatUserIcon, matchUser, isMessageRead);

      // PHOTO
      addPhotoRatio(message, chatPhoto);
      addPhotoAction(message, chatPhoto);
      // The only helper here that receives the ProgressBar as well as the photo view.
      addLoadPhoto(message, chatPhoto, chatLoad);
    }
  }
}
