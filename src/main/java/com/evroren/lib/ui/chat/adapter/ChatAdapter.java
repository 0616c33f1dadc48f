/*
 * Renders a chat thread in a RecyclerView from an ordered map of messages keyed by string. The
 * keys are copied into an array so that a position can be turned into a message. getItemViewType
 * picks a view type from who sent the message and what kind it is, onCreateViewHolder inflates the
 * matching row and holder, and onBindViewHolder passes the message along with flags worked out
 * from its neighbours. The played position for song and voice rows is kept here and handed to
 * those holders on each bind. updateList, updateLastReadMessage and updatePlayedPosition change
 * this state and then redraw every row.
 */
package com.evroren.lib.ui.chat.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.chat.Message;
import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.ui.chat.adapter.holders.MessageGifHolder;
import com.evroren.lib.ui.chat.adapter.holders.MessagePhotoHolder;
import com.evroren.lib.ui.chat.adapter.holders.MessagePlaceHolder;
import com.evroren.lib.ui.chat.adapter.holders.MessageSongHolder;
import com.evroren.lib.ui.chat.adapter.holders.MessageStickerHolder;
import com.evroren.lib.ui.chat.adapter.holders.MessageTextHolder;
import com.evroren.lib.ui.chat.adapter.holders.MessageTypingHolder;
import com.evroren.lib.ui.chat.adapter.holders.MessageVideoHolder;
import com.evroren.lib.ui.chat.adapter.holders.MessageVoiceHolder;
import com.evroren.lib.ui.chat.adapter.holders.OwnMessageGifHolder;
import com.evroren.lib.ui.chat.adapter.holders.OwnMessagePhotoHolder;
import com.evroren.lib.ui.chat.adapter.holders.OwnMessagePlaceHolder;
import com.evroren.lib.ui.chat.adapter.holders.OwnMessageSongHolder;
import com.evroren.lib.ui.chat.adapter.holders.OwnMessageStickerHolder;
import com.evroren.lib.ui.chat.adapter.holders.OwnMessageTextHolder;
import com.evroren.lib.ui.chat.adapter.holders.OwnMessageVideoHolder;
import com.evroren.lib.ui.chat.adapter.holders.OwnMessageVoiceHolder;
import com.evroren.lib.ui.chat.util.type.AppMessageType;
import com.evroren.lib.utils.date.AppDateUtils;
import com.velrotor.ui.R;

import java.util.LinkedHashMap;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private CurrentUser currentUser;
	private MatchUser matchUser;
	/**
	 * Positions follow the map's insertion order; getItemCount reads this map's size, so it must
	 * stay the same length as mapKeys.
	 */
	private LinkedHashMap<String, Message> hashMap;
	/**
	 * Snapshot of the map's keys, where the index is the adapter position. It is rebuilt only in
	 * the constructor and in updateList, so changes to the map must go through updateList.
	 */
	private String[] mapKeys;
	/**
	 * Position of the song or voice row marked as playing, or -1 for none; it is passed into those
	 * holders on every bind.
	 */
	private int playedPosition = -1;

	public ChatAdapter(MatchUser matchUser, LinkedHashMap<String, Message> linkedHashMap) {
		this.matchUser = matchUser;
		this.hashMap = linkedHashMap;
		this.mapKeys = linkedHashMap.keySet().toArray(new String[linkedHashMap.size()]);

		// The current user is read once here and later used to decide which messages are the
		// user's own.
		currentUser = SettingManager.getInstance().getCurrentUser();
	}

	@Override
	public int getItemCount() {
		// A null map gives an empty list.
		if (hashMap != null) {
			return hashMap.size();
		}

		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		String key = mapKeys[position];
		Message message = hashMap.get(key);
		// A message counts as the user's own if its user id matches the current user's object id
		// ignoring case, or if the message itself reports isMine().
		boolean isMine = message.getUserId().equalsIgnoreCase(currentUser.getObjectId()) || message.isMine();

		// Own messages map each content type to its OWN_ counterpart; any other type, typing
		// included, becomes OWN_MESSAGE_TEXT.
		if (isMine) {
			if (message.getType() == AppMessageType.MESSAGE_SONG.getType()) {
				return AppMessageType.OWN_MESSAGE_SONG.getType();
			} else if (message.getType() == AppMessageType.MESSAGE_GIF.getType()) {
				return AppMessageType.OWN_MESSAGE_GIF.getType();
			} else if (message.getType() == AppMessageType.MESSAGE_PLACE.getType()) {
				return AppMessageType.OWN_MESSAGE_PLACE.getType();
			} else if (message.getType() == AppMessageType.MESSAGE_VOICE.getType()) {
				return AppMessageType.OWN_MESSAGE_VOICE.getType();
			} else if (message.getType() == AppMessageType.MESSAGE_PHOTO.getType()) {
				return AppMessageType.OWN_MESSAGE_PHOTO.getType();
			} else if (message.getType() == AppMessageType.MESSAGE_VIDEO.getType()) {
				return AppMessageType.OWN_MESSAGE_VIDEO.getType();
			} else if (message.getType() == AppMessageType.MESSAGE_STICKER.getType()) {
				return AppMessageType.OWN_MESSAGE_STICKER.getType();
			} else {
				return AppMessageType.OWN_MESSAGE_TEXT.getType();
			}
		} else {
			// Messages from the other user keep their own type when it is one of those listed;
			// anything else is shown as MESSAGE_TEXT.
			if (message.getType() == AppMessageType.MESSAGE_TYPING.getType()) {
				return AppMessageType.MESSAGE_TYPING.getType();
			} else if (message.getType() == AppMessageType.MESSAGE_SONG.getType()) {
				return AppMessageType.MESSAGE_SONG.getType();
			} else if (message.getType() == AppMessageType.MESSAGE_GIF.getType()) {
				return AppMessageType.MESSAGE_GIF.getType();
			} else if (message.getType() == AppMessageType.MESSAGE_PLACE.getType()) {
				return AppMessageType.MESSAGE_PLACE.getType();
			} else if (message.getType() == AppMessageType.MESSAGE_VOICE.getType()) {
				return AppMessageType.MESSAGE_VOICE.getType();
			} else if (message.getType() == AppMessageType.MESSAGE_PHOTO.getType()) {
				return AppMessageType.MESSAGE_PHOTO.getType();
			} else if (message.getType() == AppMessageType.MESSAGE_VIDEO.getType()) {
				return AppMessageType.MESSAGE_VIDEO.getType();
			} else if (message.getType() == AppMessageType.MESSAGE_STICKER.getType()) {
				return AppMessageType.MESSAGE_STICKER.getType();
			} else {
				return AppMessageType.MESSAGE_TEXT.getType();
			}
		}
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// The branches below must cover every view type getItemViewType returns, because
		// onBindViewHolder casts the holder according to its view type.
		RecyclerView.ViewHolder holder;

		// own message holders
		if (viewType == AppMessageType.OWN_MESSAGE_SONG.getType()) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_own_message_song_item_row, parent, false);
			// Song and voice holders also receive this adapter, unlike the other rows.
			holder = new OwnMessageSongHolder(view, matchUser, this);
		} else if (viewType == AppMessageType.OWN_MESSAGE_GIF.getType()) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_own_message_gif_item_row, parent, false);
			holder = new OwnMessageGifHolder(view, matchUser);
		} else if (viewType == AppMessageType.OWN_MESSAGE_PLACE.getType()) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_own_message_map_item_row, parent, false);
			holder = new OwnMessagePlaceHolder(view, matchUser);
		} else if (viewType == AppMessageType.OWN_MESSAGE_VOICE.getType()) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_own_message_voice_item_row, parent, false);
			holder = new OwnMessageVoiceHolder(view, this, matchUser);
		} else if (viewType == AppMessageType.OWN_MESSAGE_PHOTO.getType()) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_own_message_photo_item_row, parent, false);
			holder = new OwnMessagePhotoHolder(view, matchUser);
		} else if (viewType == AppMessageType.OWN_MESSAGE_VIDEO.getType()) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_own_message_video_item_row, parent, false);
			holder = new OwnMessageVideoHolder(view, matchUser);
		} else if (viewType == AppMessageType.OWN_MESSAGE_STICKER.getType()) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_own_message_sticker_item_row, parent, false);
			holder = new OwnMessageStickerHolder(view, matchUser);
		} else if (viewType == AppMessageType.OWN_MESSAGE_TEXT.getType()) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_own_message_text_item_row, parent, false);
			holder = new OwnMessageTextHolder(view, matchUser);

			// match user message holders
		} else if (viewType == AppMessageType.MESSAGE_TYPING.getType()) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_message_typing_item_row, parent, false);
			holder = new MessageTypingHolder(view, matchUser);
		} else if (viewType == AppMessageType.MESSAGE_SONG.getType()) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_message_song_item_row, parent, false);
			holder = new MessageSongHolder(view, matchUser, this);
		} else if (viewType == AppMessageType.MESSAGE_GIF.getType()) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_message_gif_item_row, parent, false);
			holder = new MessageGifHolder(view, matchUser);
		} else if (viewType == AppMessageType.MESSAGE_PLACE.getType()) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_message_map_item_row, parent, false);
			holder = new MessagePlaceHolder(view, matchUser);
		} else if (viewType == AppMessageType.MESSAGE_VOICE.getType()) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_message_voice_item_row, parent, false);
			holder = new MessageVoiceHolder(view, matchUser, this);
		} else if (viewType == AppMessageType.MESSAGE_PHOTO.getType()) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_message_photo_item_row, parent, false);
			holder = new MessagePhotoHolder(view, matchUser);
		} else if (viewType == AppMessageType.MESSAGE_VIDEO.getType()) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_message_video_item_row, parent, false);
			holder = new MessageVideoHolder(view, matchUser);
		} else if (viewType == AppMessageType.MESSAGE_STICKER.getType()) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_message_sticker_item_row, parent, false);
			holder = new MessageStickerHolder(view, matchUser);
		} else {
			// Any view type not matched above, MESSAGE_TEXT included, gets the plain text row for
			// the other user.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_message_text_item_row, parent, false);
			holder = new MessageTextHolder(view, matchUser);

		}

		return holder;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		String key = mapKeys[position];
		Message message = hashMap.get(key);

		// The holder's own view type selects the cast, so it matches the holder built for that
		// type in onCreateViewHolder. Own rows get isLastSendMessage as their third flag, while
		// rows from the other user get isSameUser. Song and voice rows also receive the position
		// and playedPosition.
		if (holder.getItemViewType() == AppMessageType.OWN_MESSAGE_SONG.getType()) {
			((OwnMessageSongHolder) holder).bind(message, isNewDay(message, position), isLastSendMessage(message, position), position, playedPosition);
		} else if (holder.getItemViewType() == AppMessageType.OWN_MESSAGE_GIF.getType()) {
			((OwnMessageGifHolder) holder).bind(message, isNewDay(message, position), isLastSendMessage(message, position));
		} else if (holder.getItemViewType() == AppMessageType.OWN_MESSAGE_PLACE.getType()) {
			((OwnMessagePlaceHolder) holder).bind(message, isNewDay(message, position), isLastSendMessage(message, position));
		} else if (holder.getItemViewType() == AppMessageType.OWN_MESSAGE_VOICE.getType()) {
			((OwnMessageVoiceHolder) holder).bind(message, isNewDay(message, position), isLastSendMessage(message, position), position, playedPosition);
		} else if (holder.getItemViewType() == AppMessageType.OWN_MESSAGE_PHOTO.getType()) {
			((OwnMessagePhotoHolder) holder).bind(message, isNewDay(message, position), isLastSendMessage(message, position));
		} else if (holder.getItemViewType() == AppMessageType.OWN_MESSAGE_VIDEO.getType()) {
			((OwnMessageVideoHolder) holder).bind(message, isNewDay(message, position), isLastSendMessage(message, position));
		} else if (holder.getItemViewType() == AppMessageType.OWN_MESSAGE_STICKER.getType()) {
			((OwnMessageStickerHolder) holder).bind(message, isNewDay(message, position), isLastSendMessage(message, position));
		} else if (holder.getItemViewType() == AppMessageType.OWN_MESSAGE_TEXT.getType()) {
			((OwnMessageTextHolder) holder).bind(message, isNewDay(message, position), isLastSendMessage(message, position));

			// match user message holders
		} else if (holder.getItemViewType() == AppMessageType.MESSAGE_TYPING.getType()) {
			((MessageTypingHolder) holder).bind(message, isNewDay(message, position), isSameUser(message, position));
		} else if (holder.getItemViewType() == AppMessageType.MESSAGE_SONG.getType()) {
			((MessageSongHolder) holder).bind(message, isNewDay(message, position), isSameUser(message, position), position, playedPosition);
		} else if (holder.getItemViewType() == AppMessageType.MESSAGE_GIF.getType()) {
			((MessageGifHolder) holder).bind(message, isNewDay(message, position), isSameUser(message, position));
		} else if (holder.getItemViewType() == AppMessageType.MESSAGE_PLACE.getType()) {
			((MessagePlaceHolder) holder).bind(message, isNewDay(message, position), isSameUser(message, position));
		} else if (holder.getItemViewType() == AppMessageType.MESSAGE_VOICE.getType()) {
			((MessageVoiceHolder) holder).bind(message, isNewDay(message, position), isSameUser(message, position), position, playedPosition);
		} else if (holder.getItemViewType() == AppMessageType.MESSAGE_PHOTO.getType()) {
			((MessagePhotoHolder) holder).bind(message, isNewDay(message, position), isSameUser(message, position));
		} else if (holder.getItemViewType() == AppMessageType.MESSAGE_VIDEO.getType()) {
			((MessageVideoHolder) holder).bind(message, isNewDay(message, position), isSameUser(message, position));
		} else if (holder.getItemViewType() == AppMessageType.MESSAGE_STICKER.getType()) {
			((MessageStickerHolder) holder).bind(message, isNewDay(message, position), isSameUser(message, position));
		} else {
			((MessageTextHolder) holder).bind(message, isNewDay(message, position), isSameUser(message, position));
		}
	}

	/**
	 * Compares the message with the one after it (position + 1). The result is true when their
	 * creation dates fall on different days, and false when they share a day or when either date
	 * is null. The last position always gives true. For example, with three messages position 2 is
	 * true, and position 0 depends on the date of message 1.
	 */
	private boolean isNewDay(@NonNull Message message, int position) {
		boolean newDay = false;

		String key = mapKeys[position];
		Message nextMessage;
		Message currentMessage = hashMap.get(key);

		if (mapKeys != null && hashMap != null) {
			if (position < mapKeys.length - 1) {
				key = mapKeys[position + 1];
				nextMessage = hashMap.get(key);

				if (message.getCreatedAt() != null && nextMessage.getCreatedAt() != null) {
					if (AppDateUtils.hasSameDate(message.getCreatedAt().getTime(), nextMessage.getCreatedAt().getTime())) {
						newDay = false;
					} else {
						newDay = true;
					}
				}
			} else if (position == hashMap.size() - 1) {
				// Reached only for the last position, which has no next message to compare with.
				newDay = true;
			}
		}

		return newDay;
	}

	/**
	 * True when the next message (position + 1) has the same user id, and always false for the
	 * last position. For example, user ids A, A, B give true, false, false.
	 */
	private boolean isSameUser(@NonNull Message message, int position) {
		boolean sameUser = false;

		String key;
		Message nextMessage;

		if (mapKeys != null && hashMap != null) {
			if (position < mapKeys.length - 1) {
				key = mapKeys[position + 1];
				nextMessage = hashMap.get(key);

				if (message.getUserId().equals(nextMessage.getUserId())) {
					sameUser = true;
				} else {
					sameUser = false;
				}

			} else if (position == hashMap.size() - 1) {
				sameUser = false;
			}
		}

		return sameUser;
	}

	/**
	 * Only own messages that are not in the last position can return true. For those, the result
	 * is the message's read flag when it is the first item or when the previous message (position
	 * - 1) has a different user id, and false when the previous one has the same user id. For
	 * example, with senders other, me, me, other, position 1 returns its isRead() and position 2
	 * returns false.
	 */
	private boolean isLastSendMessage(@NonNull Message message, int position) {
		boolean isLastSend = false;
		String key;
		Message previousMessage;

		if (mapKeys != null && hashMap != null) {
			// The last position never passes this check, so it returns false whoever sent it.
			if (position < mapKeys.length - 1) {

				boolean isMine = message.getUserId().equalsIgnoreCase(currentUser.getObjectId()) || message.isMine();

				if (isMine) {
					// not first message
					if (position > 0) {
						key = mapKeys[position - 1];
						previousMessage = hashMap.get(key);

						// every part of message
						if (message.getUserId().equals(previousMessage.getUserId())) {
							isLastSend = false;
						} else {
							isLastSend = message.isRead();
						}
					} else {
						isLastSend = message.isRead();
					}

				} else {
					isLastSend = false;
				}
			}
		}

		return isLastSend;
	}

	/**
	 * Replaces the data and rebuilds the key array from the new map, so positions follow its
	 * order. The played position is cleared because positions in the new map may point at
	 * different messages.
	 */
	public void updateList(LinkedHashMap<String, Message> linkedHashMap) {
		this.hashMap = linkedHashMap;
		this.mapKeys = linkedHashMap.keySet().toArray(new String[linkedHashMap.size()]);

		playedPosition = -1;
		notifyDataSetChanged();
	}

	/**
	 * Marks as read every message whose user id matches the current user's object id ignoring
	 * case, then redraws all rows. Messages counted as own only through isMine() are left
	 * unchanged here.
	 */
	public void updateLastReadMessage() {
		if (mapKeys != null && hashMap != null) {
			for (int i = mapKeys.length - 1; i >= 0; i--) {
				String key = mapKeys[i];
				Message message = hashMap.get(key);

				if (message.getUserId().equalsIgnoreCase(currentUser.getObjectId())) {
					message.setIsRead(true);
				}
			}

			notifyDataSetChanged();
		}
	}

	/**
	 * Sets which row is playing and redraws every row so that both the previous and the new row
	 * refresh; -1 means none.
	 */
	public void updatePlayedPosition(int position) {
		this.playedPosition = position;
		notifyDataSetChanged();
	}
}
