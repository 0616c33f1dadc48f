/*
 * Fills one text message row. ButterKnife binds the date, hour, message text and read-status icon
 * in the constructor, and bind writes the message's text and shared fields through helpers
 * inherited from MessageBaseHolder.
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

public class OwnMessageTextHolder extends MessageBaseHolder {

  // DATE
  @BindView(R.id.chat_date)
  AppCompatTextView chatDate;
  // HOUR
  @BindView(R.id.chat_hour)
  AppCompatTextView chatHour;

  // MESSAGE
  @BindView(R.id.chat_message)
  AppCompatTextView chatMessage;
  // USER ICON
  @BindView(R.id.chat_user_icon)
  AppCompatImageView chatUserIcon;
  // HOLDING MATCH USER
  private MatchUser matchUser;

  public OwnMessageTextHolder(View itemView, MatchUser matchUser) {
    super(itemView);
    // Binds the four annotated views, which stay null until this returns, and then keeps the
    // MatchUser for addReadStatus.
    ButterKnife.bind(this, itemView);
    this.matchUser = matchUser;
  }

  /**
   * A null message leaves the row untouched. When getText returns a null String, String.valueOf
   * turns it into the literal text "null" rather than throwing.
   */
  public void bind(@Nullable Message message, boolean showDate, boolean isMessageRead) {
    if (message != null) {

      // DATE
      addDate(message, chatDate, showDate);

      //  HOUR
      addCreateAt(message, chatHour);

      // MESSAGE STATUS
      addReadStatus(message, chatUserIcon, matchUser, isMessageRead);

      // TEXT MESSAGE
      chatMessage.setText(String.valueOf(message.getText()));
    }
  }
}
