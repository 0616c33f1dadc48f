/*
 * Plays one voice clip at a time through a single MediaPlayer, shared through a lazily made static
 * instance. startMediaPlayer takes audio focus, resets the player and prepares the URL
 * asynchronously, and onPrepared then starts playback. Completion, error and focus loss all go
 * through stopMediaPlayer, which resets the player and sets the adapter's played position to -1.
 * The adapter from the latest start is kept so these callbacks can reach it.
 */
package com.evroren.lib.ui.chat.adapter.util;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.annotation.Nullable;

import com.blankj.utilcode.util.LogUtils;
import com.evroren.lib.ui.chat.adapter.ChatAdapter;
import com.velrotor.ui.VelrotorApplication;

public class ChatAdapterUtil implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private MediaPlayer mediaPlayer;
    /**
     * Made on the first getInstance call and returned to every later caller.
     */
    private static ChatAdapterUtil current;
    private ChatAdapter adapter;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener audioFocus;

    public ChatAdapterUtil() {
        mediaPlayer = new MediaPlayer();
    }

    /**
     * synchronized, so two threads calling first at the same moment cannot each create an
     * instance.
     */
    public static synchronized ChatAdapterUtil getInstance() {
        if (current == null) {
            current = new ChatAdapterUtil();
        }
        return current;
    }

    public void startMediaPlayer(String url, @Nullable final ChatAdapter adapter) {
        this.adapter = adapter;

        // Request focus, after the earlier clip's listener has given its focus up
        if (audioManager != null && audioFocus != null) {
            audioManager.abandonAudioFocus(audioFocus);
        }
        // Each clip gets a new listener that captures this call's adapter.
        audioFocus = focusChange -> {
            // Full or transient loss stops playback; a duck request leaves it playing.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                if (mediaPlayer.isPlaying()) {
                    stopMediaPlayer(adapter);
                }
            }
        };
        audioManager = (AudioManager) VelrotorApplication.getGeneralContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.requestAudioFocus(audioFocus, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }

        // Stop mediaplayer
        if (mediaPlayer.isPlaying()) {
            stopMediaPlayer(adapter);
        }

        // Start audio
        try {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            // prepareAsync returns at once, and playback begins only in onPrepared.
            mediaPlayer.prepareAsync();

            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
        } catch (Exception e) {
            e.printStackTrace();
            stopMediaPlayer(adapter);
        }
    }

    public void stopMediaPlayer(@Nullable final ChatAdapter adapter) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }

        if (adapter != null) {
            adapter.updatePlayedPosition(-1);
        }
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        stopMediaPlayer(adapter);
        if (audioManager != null && audioFocus != null) {
            audioManager.abandonAudioFocus(audioFocus);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stopMediaPlayer(adapter);
        // Returning false makes MediaPlayer also call onCompletion, which then gives up audio
        // focus.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != null) {
            // Broadcasts a pause request to other music players just before this clip starts.
            VelrotorApplication.getActivity().sendBroadcast(new Intent("com.android.music.musicservicecommand.pause"));
            mp.start();
        }
    }
}
