/*
 * Fills one place message row: a map image plus a title and a subtitle, next to the shared date,
 * hour and read-status icon. ButterKnife binds the views in the constructor, and bind fills them
 * from a Message through helpers inherited from MessageBaseHolder.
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
import com.velrotor.ui.R;

public class OwnMessagePlaceHolder extends MessageBaseHolder {

  // DATE
  @BindView(R.id.chat_date)
  AppCompatTextView chatDate;
  // HOUR
  @BindView(R.id.chat_hour)
  AppCompatTextView chatHour;
  // USER ICON
  @BindView(R.id.chat_user_icon)
  AppCompatImageView chatUserIcon;

  // MAP
  @BindView(R.id.chat_map)
  AppCompatImageView chatMap;
  // MAP TITLE
  @BindView(R.id.chat_map_title)
  AppCompatTextView chatMapTitle;
  // MAP SUB TITLE
  @BindView(R.id.chat_map_sub_title)
  AppCompatTextView chatMapSubTitle;
  // MATCH USER
  private MatchUser matchUser;

  public OwnMessagePlaceHolder(View itemView, MatchUser matchUser) {
    super(itemView);
    // ButterKnife fills all six annotated view fields here. They must be set before bind uses
    // them.
    ButterKnife.bind(this, itemView);
    this.matchUser = matchUser;
  }

  /**
   * A null message is skipped and the row keeps its previous content. Otherwise the shared fields
   * are filled first, then the map.
   */
  public void bind(@Nullable Message message, boolean showDate, boolean isMessageRead) {
    if (message != null) {

      // DATE
      addDate(message, chatDate, showDate);

      //  HOUR
      addCreateAt(message, chatHour);

      // MESSAGE STATUS
      addReadStatus(message, chatUserIcon, matchUser, isMessageRead);

      // MESSAGE MAP
      addMapAction(message, chatMap);
      addLoadMap(message, chatMap);
      // One helper fills both the title and the subtitle from the same message.
      addMapInfo(message, chatMapTitle, chatMapSubTitle);
    }
  }
}
