/*
 * Binds one chat message onto the views of a chat list row: the date and time labels, the sender
 * icon, the read marker, the media image and the tap or play actions for photo, GIF, map, video,
 * sticker, voice and song messages. Each method takes the message and the views to fill, and does
 * nothing unless the message, the views and any required match user or adapter are all non-null.
 * Holder subclasses call the methods they need from their own bind, once per bind. Every branch
 * sets visibility explicitly because rows are recycled, so a view hidden for one message must be
 * shown again for the next. Media taps check message.isSend(): until the message is sent, a tap
 * shows a toast instead of opening a preview.
 */
package com.evroren.lib.ui.chat.adapter.holders;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evroren.lib.model.chat.Message;
import com.evroren.lib.model.chat.MessageMetadata;
import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.ui.SwipeUserInfo;
import com.evroren.lib.ui.chat.adapter.ChatAdapter;
import com.evroren.lib.ui.chat.adapter.util.ChatAdapterUtil;
import com.evroren.lib.ui.chat.preview.ChatPreviewGifScreen;
import com.evroren.lib.ui.chat.preview.ChatPreviewLocationScreen;
import com.evroren.lib.ui.chat.preview.ChatPreviewPhotoScreen;
import com.evroren.lib.ui.chat.preview.ChatPreviewVideoScreen;
import com.evroren.lib.ui.views.imageview.DynamicImageView;
import com.evroren.lib.utils.connection.AppConnection;
import com.evroren.lib.utils.image.AppLoadImage;
import com.evroren.lib.utils.image.GlideApp;
import com.velrotor.ui.AppConfig;
import com.velrotor.ui.VelrotorApplication;
import com.velrotor.ui.R;
import com.mypopsy.maps.StaticMap;

/**
 * Holds no state of its own; subclasses look up their views first and then pass them into these
 * helpers.
 */
public class MessageBaseHolder extends RecyclerView.ViewHolder {
    public MessageBaseHolder(View itemView) {
        super(itemView);
    }

    /**
     * The date label is a header that appears only when the caller asks for it. GONE removes its
     * space, so rows without a header collapse.
     */
    public void addDate(@Nullable final Message message, @Nullable AppCompatTextView chatDate, boolean showDate) {
        if (message != null && chatDate != null) {
            if (showDate) {
                chatDate.setVisibility(View.VISIBLE);
                chatDate.setText(AppConfig.CHAT_CELL_DATE_FORMAT.format(message.getCreatedAt()));
            } else {
                chatDate.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A message with no creation time hides the hour label. This also clears the text a recycled
     * row had for an earlier message.
     */
    public void addCreateAt(@Nullable final Message message, @Nullable AppCompatTextView chatHour) {
        if (message != null && chatHour != null) {
            if (message.getCreatedAt() != null) {
                chatHour.setVisibility(View.VISIBLE);
                chatHour.setText(AppConfig.CHAT_CELL_TIME_FORMAT.format(message.getCreatedAt()));
            } else {
                chatHour.setVisibility(View.GONE);
            }
        }
    }

    /**
     * hideIcon is applied with INVISIBLE, which keeps the icon's layout space, unlike GONE. The
     * click listener is attached on every bind whether or not the icon is hidden, and it replaces
     * the listener from the row's earlier message.
     */
    public void addUserIcon(@Nullable final Message message, @Nullable AppCompatImageView chatIcon, final @Nullable MatchUser matchUser, final boolean hideIcon) {
        if (message != null && chatIcon != null && matchUser != null) {
            if (!hideIcon) {
                chatIcon.setVisibility(View.VISIBLE);
                AppLoadImage.getInstance().loadImageWithGender(message.getUserProfilePicUrl(), matchUser.getGender(), chatIcon, true);
            } else {
                chatIcon.setVisibility(View.INVISIBLE);
            }
            chatIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap does nothing while there is no connection, or when the match is an ad
                    // match.
                    if (AppConnection.hasConnection(false)) {
                        if (!matchUser.isAdMatch()) {
                            // Opens the user info screen keyed by the "user_id" extra. The fade
                            // transition is set right after startActivity, because
                            // overridePendingTransition applies to the transition that was just
                            // started.
                            Intent userInfo = new Intent(VelrotorApplication.getActivity(), SwipeUserInfo.class);
                            userInfo.putExtra("user_id", matchUser.getUserId());
                            VelrotorApplication.getActivity().startActivity(userInfo);
                            VelrotorApplication.getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        }
                    }
                }
            });
        }
    }

    /**
     * The ratio is height over width. For example, a 400 by 600 photo gives 600 / 400 = 1.5.
     */
    public void addPhotoRatio(@Nullable final Message message, @Nullable DynamicImageView imageView) {
        if (message != null && imageView != null) {
            try {
                if (message.getMetadata() != null && message.getMetadata().getHeight() > 0 && message.getMetadata().getWidth() > 0) {
                    imageView.setHeightRatio((float) message.getMetadata().getHeight() / message.getMetadata().getWidth());
                } else {
                    // Missing or zero dimensions set the ratio to 0, so a recycled row does not
                    // keep the previous message's ratio.
                    imageView.setHeightRatio(0);
                }
            } catch (Exception ex) {
                LogUtils.e(ex.getMessage());
            }
        }
    }

    /**
     * Shows the song name only when the metadata has a non-empty name; otherwise the label is
     * hidden.
     */
    public void addSongTitle(@Nullable final Message message, @Nullable AppCompatTextView songTitle) {
        if (message != null && songTitle != null) {
            if (message.getMetadata() != null && !TextUtils.isEmpty(message.getMetadata().getSongName())) {
                songTitle.setVisibility(View.VISIBLE);
                songTitle.setText(message.getMetadata().getSongName());
            } else {
                songTitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same rule as the song title, applied to the artist name.
     */
    public void addSongSubTitle(@Nullable final Message message, @Nullable AppCompatTextView songSubTitle) {
        if (message != null && songSubTitle != null) {
            if (message.getMetadata() != null && message.getMetadata() != null && !TextUtils.isEmpty(message.getMetadata().getSongArtist())) {
                songSubTitle.setVisibility(View.VISIBLE);
                songSubTitle.setText(message.getMetadata().getSongArtist());
            } else {
                songSubTitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The GIF preview is opened with the thumbnail URL, the same URL that addLoadGif draws in the
     * cell.
     */
    public void addGifAction(@Nullable final Message message, @Nullable DynamicImageView imageView) {
        if (message != null && imageView != null) {
            try {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The message is captured when the row is bound, so the send check runs
                        // against that object at tap time.
                        if (!message.isSend()) {
                            Toast.makeText(VelrotorApplication.getGeneralContext(), VelrotorApplication.getGeneralContext().getString(R.string.chat_send_video_still_upload), Toast.LENGTH_SHORT).show();
                        } else {
                            ChatPreviewGifScreen.openScreen(VelrotorApplication.getActivity(),
                                    message.getMetadata().getThumbnail().getUrl());
                        }
                    }
                });
            } catch (Exception ex) {
                LogUtils.e(ex.getMessage());
            }
        }
    }

    /**
     * Sent photos open the full preview with the metadata's remote URL.
     */
    public void addPhotoAction(@Nullable final Message message, @Nullable DynamicImageView imageView) {
        if (message != null && imageView != null) {
            try {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!message.isSend()) {
                            Toast.makeText(VelrotorApplication.getGeneralContext(), VelrotorApplication.getGeneralContext().getString(R.string.chat_send_video_still_upload), Toast.LENGTH_SHORT).show();
                        } else {
                            ChatPreviewPhotoScreen.openScreen(VelrotorApplication.getActivity(),
                                    message.getMetadata().getRemoteUrl());
                        }
                    }
                });
            } catch (Exception ex) {
                LogUtils.e(ex.getMessage());
            }
        }
    }

    /**
     * The location preview receives the whole message rather than a URL.
     */
    public void addMapAction(@Nullable final Message message, @Nullable AppCompatImageView imageView) {
        if (message != null && imageView != null) {
            try {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!message.isSend()) {
                            Toast.makeText(VelrotorApplication.getGeneralContext(), VelrotorApplication.getGeneralContext().getString(R.string.chat_send_video_still_upload), Toast.LENGTH_SHORT).show();
                        } else {
                            ChatPreviewLocationScreen.openScreen(VelrotorApplication.getActivity(),
                                    message);
                        }
                    }
                });
            } catch (Exception ex) {
                LogUtils.e(ex.getMessage());
            }
        }
    }

    /**
     * Sent videos open the video preview with the remote URL.
     */
    public void addVideoAction(@Nullable final Message message, @Nullable AppCompatImageView imageView) {
        if (message != null && imageView != null) {
            try {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!message.isSend()) {
                            Toast.makeText(VelrotorApplication.getGeneralContext(), VelrotorApplication.getGeneralContext().getString(R.string.chat_send_video_still_upload), Toast.LENGTH_SHORT).show();
                        } else {
                            ChatPreviewVideoScreen.openScreen(VelrotorApplication.getActivity(),
                                    message.getMetadata().getRemoteUrl());
                        }
                    }
                });
            } catch (Exception ex) {
                LogUtils.e(ex.getMessage());
            }
        }
    }

    /**
     * Stickers reuse the photo preview and pass it the remote URL.
     */
    public void addStickerAction(@Nullable final Message message, @Nullable AppCompatImageView imageView) {
        if (message != null && imageView != null) {
            try {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!message.isSend()) {
                            Toast.makeText(VelrotorApplication.getGeneralContext(), VelrotorApplication.getGeneralContext().getString(R.string.chat_send_video_still_upload), Toast.LENGTH_SHORT).show();
                        } else {
                            ChatPreviewPhotoScreen.openScreen(VelrotorApplication.getActivity(),
                                    message.getMetadata().getRemoteUrl());
                        }
                    }
                });
            } catch (Exception ex) {
                LogUtils.e(ex.getMessage());
            }
        }
    }

    /**
     * The play or stop icon is chosen by comparing this row's position with the position currently
     * playing. Both values are captured at bind time, so a tap acts on the state as it was when
     * the row was last bound.
     */
    public void addVoicePlay(@Nullable final Message message, @Nullable AppCompatImageView voiceButton, @Nullable final ChatAdapter adapter, final int playedPosition, final int pos) {
        if (message != null && voiceButton != null && adapter != null) {
            if (playedPosition == pos) {
                voiceButton.setImageResource(R.drawable.button_stop);
            } else {
                voiceButton.setImageResource(R.drawable.button_play);
            }
            voiceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!message.isSend()) {
                        Toast.makeText(VelrotorApplication.getGeneralContext(), VelrotorApplication.getGeneralContext().getString(R.string.chat_send_video_still_upload), Toast.LENGTH_SHORT).show();
                    } else {
                        MessageMetadata messageMetadata = message.getMetadata();
                        // The extension is appended when present. For example, a remote URL ending
                        // in "/v1" with extension "m4a" becomes ".../v1.m4a", and an empty
                        // extension leaves the URL unchanged.
                        String mediaUrl = messageMetadata.getRemoteUrl() + (!TextUtils.isEmpty(messageMetadata.getExtension()) ? "." + messageMetadata.getExtension() : "");
                        // Tapping a row that is not playing starts playback and records this
                        // position in the adapter. Tapping the playing row stops playback.
                        if (playedPosition != pos) {
                            ChatAdapterUtil.getInstance().startMediaPlayer(mediaUrl, adapter);
                            adapter.updatePlayedPosition(pos);
                        } else {
                            ChatAdapterUtil.getInstance().stopMediaPlayer(adapter);
                        }
                    }
                }
            });
        }
    }

    /**
     * Any failure while reading the metadata is logged, and the label keeps whatever text it
     * already had.
     */
    public void addVoiceDuration(@Nullable Message message, @Nullable AppCompatTextView voiceDuration) {
        if (message != null && voiceDuration != null) {
            try {
                voiceDuration.setText(message.getMetadata().getDuration());
            } catch (Exception ex) {
                LogUtils.e(ex.getMessage());
            }
        }
    }

    /**
     * Works the same way as addVoicePlay, including the URL built from the remote URL plus the
     * optional extension.
     */
    public void addSongPlay(@Nullable final Message message, @Nullable AppCompatImageView songButton, @Nullable final ChatAdapter adapter, final int playedPosition, final int pos) {
        if (message != null && songButton != null && adapter != null) {
            if (playedPosition == pos) {
                songButton.setImageResource(R.drawable.button_stop);
            } else {
                songButton.setImageResource(R.drawable.button_play);
            }
            songButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!message.isSend()) {
                        Toast.makeText(VelrotorApplication.getGeneralContext(), VelrotorApplication.getGeneralContext().getString(R.string.chat_send_video_still_upload), Toast.LENGTH_SHORT).show();
                    } else {
                        MessageMetadata messageMetadata = message.getMetadata();
                        String mediaUrl = messageMetadata.getRemoteUrl() + (!TextUtils.isEmpty(messageMetadata.getExtension()) ? "." + messageMetadata.getExtension() : "");
                        if (playedPosition != pos) {
                            ChatAdapterUtil.getInstance().startMediaPlayer(mediaUrl, adapter);
                            adapter.updatePlayedPosition(pos);
                        } else {
                            ChatAdapterUtil.getInstance().stopMediaPlayer(adapter);
                        }
                    }
                }
            });
        }
    }

    /**
     * The read marker shows the matched user's picture only on the last message, and only when
     * that message is read. In every other case it is made INVISIBLE, so its space is kept.
     */
    public void addReadStatus(@Nullable final Message message, @Nullable AppCompatImageView chatRead, @Nullable MatchUser matchUser, boolean lastMessage) {
        if (message != null && chatRead != null && matchUser != null) {
            if (lastMessage && message.isRead()) {
                chatRead.setVisibility(View.VISIBLE);
                AppLoadImage.getInstance().loadImageWithGender(matchUser.getUserProfilePicUrl(), matchUser.getGender(), chatRead, true);
            } else {
                chatRead.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Draws a static map image centred on the message's coordinates, with a red marker.
     */
    public void addLoadMap(@Nullable final Message message, @Nullable AppCompatImageView chatPhoto) {
        if (message != null && chatPhoto != null) {
            try {
                // Requests a 400 by 400 map at zoom 17. The URL is then built from these settings
                // and handed to the image loader.
                StaticMap map = new StaticMap().size(400, 400).zoom(17)
                        .marker(StaticMap.Marker.Style.RED, new StaticMap.GeoPoint(message.getMetadata().getLatitude(), message.getMetadata().getLongitude()));
                AppLoadImage.getInstance().loader(map.toURL().toString(), chatPhoto, false);
            } catch (Exception ex) {
                LogUtils.e(ex.getMessage());
            }
        }
    }

    /**
     * Loads the metadata's thumbnail URL as an animated GIF. Missing metadata is logged and
     * nothing is loaded.
     */
    public void addLoadGif(@Nullable final Message message, @Nullable AppCompatImageView chatGif) {
        if (message != null && chatGif != null) {
            try {
                AppLoadImage.getInstance().loadGif(message.getMetadata().getThumbnail().getUrl(), chatGif);
            } catch (Exception ex) {
                LogUtils.e(ex.getMessage());
            }
        }
    }

    /**
     * A sent photo loads its remote URL at full opacity. An unsent one is drawn at 0.5 alpha to
     * mark the pending upload. It loads the local file when set, otherwise the local resource. The
     * progress bar is hidden and the image shown only in onResourceReady, so a load that never
     * succeeds leaves the bar visible. Requests use the application context, so they are not tied
     * to an activity's lifecycle. Each load targets the image view, so binding a recycled row
     * cancels the load it had for its earlier message.
     */
    public void addLoadPhoto(@Nullable final Message message, @Nullable final AppCompatImageView imageView, @Nullable final ProgressBar load) {
        if (message != null && imageView != null) {
            try {
                if (message.isSend()) {
                    imageView.setAlpha(1f);
                    // PREFER_RGB_565 decodes with 2 bytes per pixel instead of 4 for ARGB_8888, at
                    // the cost of alpha. DiskCacheStrategy.ALL caches both the source data and the
                    // decoded result.
                    GlideApp.with(VelrotorApplication.getGeneralContext())
                            .load(message.getMetadata().getRemoteUrl())
                            .format(DecodeFormat.PREFER_RGB_565)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(new DrawableImageViewTarget(imageView) {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    if (load != null) {
                                        load.setVisibility(View.GONE);
                                    }
                                    imageView.setVisibility(View.VISIBLE);
                                    imageView.setImageDrawable(resource);
                                }
                            });
                } else {
                    imageView.setAlpha(0.5f);
                    if (message.getMetadata().getLocalFile() != null) {
                        GlideApp.with(VelrotorApplication.getGeneralContext())
                                .load(message.getMetadata().getLocalFile())
                                .format(DecodeFormat.PREFER_RGB_565)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(new DrawableImageViewTarget(imageView) {
                                    @Override
                                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                        if (load != null) {
                                            load.setVisibility(View.GONE);
                                        }
                                        imageView.setVisibility(View.VISIBLE);
                                        imageView.setImageDrawable(resource);
                                    }
                                });
                    } else {
                        GlideApp.with(VelrotorApplication.getGeneralContext())
                                .load(message.getMetadata().getLocalRes())
                                .format(DecodeFormat.PREFER_RGB_565)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(new DrawableImageViewTarget(imageView) {
                                    @Override
                                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                        if (load != null) {
                                            load.setVisibility(View.GONE);
                                        }
                                        imageView.setVisibility(View.VISIBLE);
                                        imageView.setImageDrawable(resource);
                                    }
                                });
                    }
                }
            } catch (Exception ex) {
                LogUtils.e(ex.getMessage());
            }
        }
    }

    /**
     * A sent video shows its thumbnail URL at full opacity. An unsent one shows the local file at
     * 0.5 alpha.
     */
    public void addLoadVideoPhoto(@Nullable final Message message, @Nullable AppCompatImageView chatPhoto) {
        if (message != null && chatPhoto != null) {
            try {
                if (message.isSend()) {
                    chatPhoto.setAlpha(1f);
                    AppLoadImage.getInstance().loader(message.getMetadata().getThumbnail().getUrl(), chatPhoto, false);
                } else {
                    chatPhoto.setAlpha(0.5f);
                    AppLoadImage.getInstance().loader(message.getMetadata().getLocalFile(), chatPhoto, false);
                }
            } catch (Exception ex) {
                LogUtils.e(ex.getMessage());
            }
        }
    }

    /**
     * Sticker images follow the same sent and unsent rule as video thumbnails.
     */
    public void addLoadStickerPhoto(@Nullable final Message message, @Nullable AppCompatImageView chatPhoto) {
        if (message != null && chatPhoto != null) {
            try {
                if (message.isSend()) {
                    chatPhoto.setAlpha(1f);
                    AppLoadImage.getInstance().loader(message.getMetadata().getThumbnail().getUrl(), chatPhoto, false);
                } else {
                    chatPhoto.setAlpha(0.5f);
                    AppLoadImage.getInstance().loader(message.getMetadata().getLocalFile(), chatPhoto, false);
                }
            } catch (Exception ex) {
                LogUtils.e(ex.getMessage());
            }
        }
    }

    /**
     * Song covers follow the same sent and unsent rule, using the thumbnail URL once the song is
     * sent.
     */
    public void addLoadSongPhoto(@Nullable final Message message, @Nullable AppCompatImageView chatPhoto) {
        if (message != null && chatPhoto != null) {
            try {
                if (message.isSend()) {
                    chatPhoto.setAlpha(1f);
                    AppLoadImage.getInstance().loader(message.getMetadata().getThumbnail().getUrl(), chatPhoto, false);
                } else {
                    chatPhoto.setAlpha(0.5f);
                    AppLoadImage.getInstance().loader(message.getMetadata().getLocalFile(), chatPhoto, false);
                }
            } catch (Exception ex) {
                LogUtils.e(ex.getMessage());
            }
        }
    }

    /**
     * Both labels are required. If either view is null, neither label is set.
     */
    public void addMapInfo(@Nullable final Message message, @Nullable AppCompatTextView chatName, @Nullable AppCompatTextView chatAddress) {
        if (message != null && chatName != null && chatAddress != null) {
            try {
                chatName.setText(message.getMetadata().getName());
                chatAddress.setText(message.getMetadata().getAddress());
            } catch (Exception ex) {
                LogUtils.e(ex.getMessage());
            }
        }
    }
}
