package com.evroren.lib.ui.chat.adapter.holders;

import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evroren.lib.model.chat.Message;
import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.ui.chat.adapter.ChatAdapter;
import com.velrotor.ui.R;

/**
 * Row for a song the user sent; unlike the other own-message rows it also holds the ChatAdapter,
 * which is passed to the play control.
 */
public class OwnMessageSongHolder extends MessageBaseHolder {

  // DATE
  @BindView(R.id.chat_date)
  AppCompatTextView chatDate;
  // HOUR
  @BindView(R.id.chat_hour)
  AppCompatTextView chatHour;
  // USER ICON
  @BindView(R.id.chat_user_icon)
  AppCompatImageView chatUserIcon;

  // PLAY
  @BindView(R.id.chat_song_play)
  AppCompatImageView chatSongPlay;
  // THUMB NAIL
  @BindView(R.id.chat_song_thumbnail)
  AppCompatImageView chatSongThumb;
  // TITLE
  @BindView(R.id.chat_song_title)
  AppCompatTextView chatSongTitle;
  // SUB TITLE
  @BindView(R.id.chat_song_sub_title)
  AppCompatTextView chatSongSubTitle;
  // MATCH USER
  private MatchUser matchUser;
  // CHAT ADAPTER
  private ChatAdapter adapter;

  public OwnMessageSongHolder(View itemView, MatchUser matchUser, ChatAdapter adapter) {
    super(itemView);
    // Binding in the constructor sets all seven view fields before the first bind call.
    ButterKnife.bind(this, itemView);
    this.matchUser = matchUser;
    this.adapter = adapter;
  }

  /**
   * isMessageRead goes to addReadStatus, as in the other rows; addSongPlay takes selected before
   * position, the reverse of this method's parameter order.
   */
  public void bind(@Nullable Message message, boolean showDate, boolean isMessageRead,
                   int position, int selected) {
    // A null message updates nothing, including the play or stop state, which stays as the row
    // last showed it.
    if (message != null) {

      // ADD MESSAGE DATE
      addDate(message, chatDate, showDate);

      // ADD MESSAGE HOUR
      addCreateAt(message, chatHour);

      // ADD MESSAGE READ STATUS
      addReadStatus(message, chatUserIcon, this.matchUser, isMessageRead);

      // TITLE
      addSongTitle(message, chatSongTitle);

      // SUBTITLE
      addSongSubTitle(message, chatSongSubTitle);

      // UPDATE PLAY / STOP SELECTOR
      addSongPlay(message, chatSongPlay, adapter, selected, position);

      // LOAD PHOTO
      addLoadSongPhoto(message, chatSongThumb);
    }
  }
}
