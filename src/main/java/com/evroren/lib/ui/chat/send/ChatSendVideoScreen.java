/*
 * Full-screen preview that plays a chosen video file and sends it as a chat video message.
 * openScreen stores the caller's IOnSendActions in a static field and passes the path as an intent
 * extra; onCreate reads it and wires the buttons. An ExoPlayer over the local file is built on
 * each resume and released on pause and on destroy. A custom play icon toggles playback, and its
 * image follows the player's state through a listener. Either send route encodes the file in a
 * background ChatVideoFileToBase64 task, then fills the message metadata, passes the message to
 * the static listener and finishes the screen.
 */
package com.evroren.lib.ui.chat.send;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.chat.Message;
import com.evroren.lib.model.chat.MessageMetadata;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.ui.buy.ProfileVip;
import com.evroren.lib.ui.chat.common.IOnSendActions;
import com.evroren.lib.ui.chat.util.ChatVideoFileToBase64;
import com.evroren.lib.ui.chat.util.type.AppMessageType;
import com.evroren.lib.ui.views.load.AppLoadUtil;
import com.evroren.lib.utils.AppTasksWrapper;
import com.evroren.lib.utils.connection.AppConnection;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.util.Util;
import com.velrotor.ui.R;

import java.io.File;
import java.util.Date;
import java.util.Objects;

public class ChatSendVideoScreen extends FragmentActivity {

    // ** Listeners

    private static IOnSendActions onSendActions;

    //***********************************************************************************************

    // ** Variable

    private DataSource.Factory factory;
    /**
     * Created in addInitPlayer and set to null by releasePlayer, which is how onResume knows to
     * build a new one.
     */
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    /**
     * Opened in addInitPlayer and returned by every createDataSource call, so the player reads
     * through this single instance.
     */
    private FileDataSource fileDataSource;
    /**
     * Mirrors the player's last playWhenReady as reported by the listener; the play icon's click
     * handler reads it to choose between start and pause.
     */
    private boolean isPlaying;

    /**
     * Read from the intent extra and stays null if the extra is missing.
     */
    private String videoPath;

    /**
     * Latest encoding task, kept so onDestroy can pass it to AppTasksWrapper.
     */
    private ChatVideoFileToBase64 chatVideoFileToBase64;
    private CurrentUser currentUser;

    //***********************************************************************************************

    // ** Init

    public static void openScreen(@Nullable Activity activity,
                                  @Nullable String videoPathArgs,
                                  @Nullable IOnSendActions onSendActionsArgs) {

        if (activity != null) {
            if (AppConnection.hasConnection(false)) {

                // Static so the new activity can reach the listener without the Intent; each call
                // replaces the earlier one.
                ChatSendVideoScreen.onSendActions = onSendActionsArgs;

                Intent intent = new Intent(activity, ChatSendVideoScreen.class);
                // The key must match the one read in getBundleExtra.
                intent.putExtra("EXTRA_VIDEO_PATH", videoPathArgs);
                activity.startActivity(intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_send_video_screen);
        // Binding comes before the add* calls because they use the bound views.
        ButterKnife.bind(this);

        getBundleExtra();
        addInitToolbar();
        addOnSendAction();
        addOnSendVipAction();
        // Only wires the icon; the player itself is built in onResume.
        addPlayAction();

        this.currentUser = SettingManager.getInstance().getCurrentUser();
    }

    @Override
    public void onResume() {

        super.onResume();

        // onPause always releases the player and sets it to null, so this test is true on every
        // resume and a fresh player is built each time, on any SDK level.
        if ((Util.SDK_INT <= 23 || player == null)) {
            addInitPlayer();
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Releasing here frees the player while the screen is hidden; the position is not kept, so
        // playback restarts from the beginning after returning.
        releasePlayer();
    }

    private void getBundleExtra() {

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            videoPath = extras.getString("EXTRA_VIDEO_PATH");
        }
    }

    //***********************************************************************************************

    // ** Actions

    private void addInitToolbar() {

        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    //-----------------------------------------

    // ** Init Player

    private void addInitPlayer() {

        // The view's own controller is hidden; the videoPlayIcon is the control the user taps.
        simpleExoPlayerView.requestFocus();

        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter());
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
        simpleExoPlayerView.setPlayer(player);
        simpleExoPlayerView.hideController();

        // 2) Add visibility listeners

        simpleExoPlayerView.setControllerVisibilityListener(new PlaybackControlView.VisibilityListener() {

            @Override
            public void onVisibilityChange(int visibility) {

                if (visibility == View.VISIBLE) {
                    // Hides the controller each time it becomes visible, so touches on the video
                    // never leave the built-in controls on screen.
                    simpleExoPlayerView.hideController();
                }
            }
        });

        // 3) Add init datasourse

        DataSpec dataSpec = new DataSpec(Uri.fromFile(new File(videoPath)));
        // The source is opened eagerly so getUri() below yields the file's URI for the media
        // source; if opening fails the exception is only printed.
        fileDataSource = new FileDataSource();
        try {
            fileDataSource.open(dataSpec);

        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
        }

        // The factory returns the same already-opened FileDataSource on every call instead of
        // creating new ones.
        factory = new DataSource.Factory() {

            @Override
            public DataSource createDataSource() {
                return fileDataSource;
            }
        };

        // 4) Prepare the player with the source

        player.setPlayWhenReady(false);
        // Prepared with playWhenReady false, so the video loads but waits for a tap on the play
        // icon; the two null arguments leave out an event handler and listener.
        player.prepare(new ExtractorMediaSource(fileDataSource.getUri(),
                factory, new DefaultExtractorsFactory(), null, null));

        // 5) Add event listeners

        player.addListener(new Player.EventListener() {

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups,
                                        TrackSelectionArray trackSelections) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady,
                                             int playbackState) {

                // 5.1) Update button status

                isPlaying = playWhenReady;

                // The icon shows stop while playback is requested and play otherwise; the null
                // checks skip the update when the view is not bound.
                if (isPlaying) {
                    if (videoPlayIcon != null) {
                        videoPlayIcon.setImageResource(R.drawable.button_stop);
                    }

                } else {
                    if (videoPlayIcon != null) {
                        videoPlayIcon.setImageResource(R.drawable.button_play);
                    }
                }

                // 5.2) Save end times

                if (playbackState == Player.STATE_ENDED) {
                    // At the end of the video the player rewinds to 0 and pauses, so the next tap
                    // plays it again from the start; this reset only runs while the icon is bound.
                    isPlaying = false;

                    if (videoPlayIcon != null) {
                        videoPlayIcon.setImageResource(R.drawable.button_play);

                        player.seekTo(0);
                        player.setPlayWhenReady(false);
                    }
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onSeekProcessed() {
            }
        });
    }

    private void releasePlayer() {

        // Does nothing if the player was already released, so onPause followed by onDestroy
        // releases it once.
        if (player != null) {
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    //------------------------------

    private void addPlayAction() {

        this.videoPlayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isPlaying is changed by the player listener, not here, so the flag and icon
                // change only after the player reports the new state.
                if (isPlaying == false) {
                    startPlayer();

                } else {
                    pausePlayer();
                }
            }
        });
    }

    //------------------------------

    private void startPlayer() {

        if (player != null) {
            // Only requests playback; onPlayerStateChanged then updates isPlaying and the icon.
            player.setPlayWhenReady(true);
            player.getPlaybackState();
        }
    }

    private void pausePlayer() {

        if (player != null) {
            // Pausing keeps the current position; the listener switches the icon back to play.
            player.setPlayWhenReady(false);
            player.getPlaybackState();
        }
    }

    //-----------------------------------------

    private void addOnSendAction() {

        this.sendAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AppConnection.hasConnection(false)) {

                    // The plain route sends a non-expiring message and does nothing while offline.
                    addSendProcess(videoPath, false);
                }
            }
        });
    }

    private void addOnSendVipAction() {

        this.sendVipAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AppConnection.hasConnection(false)) {

                    // Users with neither is_vip nor can_be_invisible equal to 1 go to ProfileVip;
                    // either flag set to 1 opens the dialog.
                    if (currentUser.getIs_vip() != 1 && currentUser.getCan_be_invisible() != 1) {
                        startActivity(ProfileVip.getIntent(ChatSendVideoScreen.this, 2));

                    } else {

                        // The VIP route always sends an expiring message.
                        addSendVipDialog(videoPath, true);
                    }
                }
            }
        });
    }

    //------------------------------

    /**
     * Send VIP video dialog
     *
     * @param filePath - file path
     * @param isExpires - expire message
     */
    private void addSendVipDialog(@Nullable String filePath, boolean isExpires) {

        if (filePath != null) {

            // 1) Init Dialog

            Dialog dialog = new Dialog(this, R.style.CustomFullScreenDialog);
            dialog.setContentView(R.layout.popup_send_vip_view);
            // Fills the screen; requireNonNull throws if the dialog has no window.
            Objects.requireNonNull(dialog.getWindow()).setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);

            // 2) Init Close action

            dialog.findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // 3) Init Send

            dialog.findViewById(R.id.btn_vip_photo24_send).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Closing happens before the connection check, so a tap while offline closes
                    // the dialog without sending.
                    dialog.dismiss();

                    if (AppConnection.hasConnection(false)) {

                        addSendProcess(filePath, isExpires);
                    }
                }
            });

            dialog.show();
            // After this only the two buttons can close the dialog; the back key and outside
            // touches cannot.
            dialog.setCancelable(false);
        }
    }

    //-----------------------------------------

    /**
     * Proccess sending of video message file
     *
     * @param filePath - file path
     * @param isExpires - expire message
     */
    @SuppressLint("StaticFieldLeak")
    private void addSendProcess(@Nullable String filePath, boolean isExpires) {

        // With a null path nothing is encoded and the screen stays open.
        if (filePath != null) {

            // 1) Init message

            final Message message = new Message();
            // Built before the task runs and captured by onPostExecute, which adds the metadata.
            message.setType(AppMessageType.MESSAGE_VIDEO.getType());
            message.setCreatedAt(new Date());

            // 2) Encode the video file to base64 in the background

            chatVideoFileToBase64 = (ChatVideoFileToBase64) new ChatVideoFileToBase64(filePath) {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Shown on the main thread just before the background encoding starts; hidden
                    // in onPostExecute.
                    AppLoadUtil.getInstance().showProgressDialog(getString(R.string.loading));
                }

                @Override
                protected void onPostExecute(MessageMetadata messageMetadata) {
                    super.onPostExecute(messageMetadata);

                    // Nothing is sent once the activity is finishing.
                    if (!isFinishing()) {

                        // 2.1) Hide progress

                        AppLoadUtil.getInstance().hideProgressDialog();

                        // 2.2) Add response metadata

                        messageMetadata.setIsExpires(isExpires);
                        // Only the expiry flag is added here; all other metadata comes from the
                        // encoding task.
                        message.setMetadata(messageMetadata);
                        sendMessageOnCallback(message);

                        // 2.3) Screen finish

                        finish();
                    }
                }
            }.execute();
        }
    }

    //------------------------------

    /**
     * On Callback
     *
     * @param message - pass message object
     */
    private void sendMessageOnCallback(Message message) {
        // A null message or no registered listener means nothing is delivered, though the screen
        // still finishes.
        if (message != null) {
            if (onSendActions != null) {
                onSendActions.onSendVideo(message);
            }
        }
    }


    //***********************************************************************************************

    // ** Stoped

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands the encoding task, null if none started, to AppTasksWrapper, then releases the
        // player unless onPause already did.
        AppTasksWrapper.getInstance().closeExecutedTask(chatVideoFileToBase64);
        releasePlayer();
    }

    //***********************************************************************************************

    // ** Butter Knife Binds

    @BindView(R.id.player_view)
    SimpleExoPlayerView simpleExoPlayerView;

    @BindView(R.id.video_play_icon)
    AppCompatImageView videoPlayIcon;

    @BindView(R.id.send_action)
    AppCompatImageView sendAction;

    @BindView(R.id.send_vip_action)
    AppCompatButton sendVipAction;
}
