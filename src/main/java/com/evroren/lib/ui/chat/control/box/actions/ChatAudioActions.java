/*
 * Drives hold-to-record voice messages on a progress bar: pressing the bar starts an
 * AppAudioRecord capped at recordTime milliseconds and writing to AppConfig's temp audio file, and
 * lifting the finger stops it. The recorder reports back through the IOnAudioRecordCallbacks
 * methods, each of which moves onto the UI thread of the application's current activity to update
 * the bar; on stop it hands the file and its formatted length to the listener and then dismisses
 * the record sheet. recordDuration carries state from the tick callbacks to the stop callback.
 */
package com.evroren.lib.ui.chat.control.box.actions;

import android.Manifest;
import android.annotation.SuppressLint;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.blankj.utilcode.util.PermissionUtils;
import com.evroren.lib.ui.chat.common.IOnRecordDone;
import com.evroren.lib.ui.chat.control.box.views.ChatRecordFragment;
import com.evroren.lib.ui.chat.util.audio.AppAudioRecord;
import com.evroren.lib.ui.chat.util.audio.IOnAudioRecordCallbacks;
import com.velrotor.ui.AppConfig;
import com.velrotor.ui.VelrotorApplication;

import java.util.concurrent.TimeUnit;

import lolodev.permissionswrapper.callback.OnRequestPermissionsCallBack;
import lolodev.permissionswrapper.wrapper.PermissionWrapper;

public class ChatAudioActions implements IOnAudioRecordCallbacks
{
    /**
     * Recording cap in milliseconds; the bar counts whole seconds, so 15000 gives a maximum of 15.
     */
    private int recordTime = 15000;
    /**
     * Last "mm:ss" text built in onRecordTick; stays null if no tick ran with a progress bar
     * before the stop.
     */
    private String recordDuration;
    private IOnRecordDone iOnRecordDone;
    private AppAudioRecord audioRecording;
    private ProgressBar progressBar;
    private ChatRecordFragment chatRecordFragment;

    public ChatAudioActions(ChatRecordFragment chatRecordFragment, ProgressBar progressBar, @Nullable IOnRecordDone iOnRecordDone)
    {
        this.chatRecordFragment = chatRecordFragment;
        this.progressBar = progressBar;
        this.iOnRecordDone = iOnRecordDone;

        // A single recorder is created here and reused for every press on the bar.
        this.audioRecording = new AppAudioRecord(AppConfig.getTempAudioFile().getAbsolutePath(), recordTime, ChatAudioActions.this);

        addRecordAudio();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void addRecordAudio()
    {
        progressBar.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        // The request is made on every press, but onGrant is empty, so recording
                        // starts only if both permissions already hold at the check below; a press
                        // that brings up the prompt records nothing.
                        new PermissionWrapper.Builder(VelrotorApplication.getActivity())
                                .addPermissions(new String[]{ Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE })
                                .addPermissionsGoSettings(true)
                                .addRequestPermissionsCallBack(new OnRequestPermissionsCallBack()
                                {
                                    @SuppressLint("ClickableViewAccessibility")
                                    @Override
                                    public void onGrant()
                                    {

                                    }

                                    @Override
                                    public void onDenied(String permission)
                                    {

                                    }
                                })
                                .build()
                                .request();

                        // The isRecording() check keeps a new ACTION_DOWN from starting a second
                        // recording while one runs.
                        if (PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE) && audioRecording != null && !audioRecording.isRecording())
                        {
                            audioRecording.startRecording();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Stops whenever permissions are held, without checking isRecording().
                        if (PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE) && audioRecording != null)
                        {
                            audioRecording.stopRecording();
                        }
                        break;
                }
                // Returning true consumes the touch; without it the view would not receive
                // ACTION_UP after ACTION_DOWN.
                return true;
            }
        });
    }

    @Override
    public void onRecordStart()
    {
        // The ProgressBar may only be changed on the UI thread; progress runs from 0 up to
        // recordTime / 1000 seconds.
        VelrotorApplication.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (progressBar != null)
                {
                    progressBar.setMax(recordTime / 1000);
                    // Secondary progress filled to the maximum shows the full allowed length
                    // behind the current progress.
                    progressBar.setSecondaryProgress(recordTime / 1000);
                    progressBar.setProgress(0);
                }
            }
        });
    }

    @Override
    public void onRecordTick(final long value)
    {
        VelrotorApplication.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (progressBar != null)
                {
                    progressBar.setProgress((int) (value / 1000));
                    // Minutes within the hour and seconds within the minute: value 7500 gives
                    // progress 7 and "00:07"; value 65000 gives 1 minute and 65 - 60 = 5 seconds,
                    // "01:05".
                    recordDuration = String.format("%02d:%02d"
                            , TimeUnit.MILLISECONDS.toMinutes(value) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(value))
                            , TimeUnit.MILLISECONDS.toSeconds(value) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(value)));
                }
            }
        });

    }

    @Override
    public void onRecordStop(final String outputFile)
    {
        VelrotorApplication.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (progressBar != null)
                {
                    // Reset before notifying, so the bar starts empty for the next recording.
                    progressBar.setProgress(0);
                }

                if (iOnRecordDone != null)
                {
                    // Passes the recorder's output path with the last tick's duration text, which
                    // may be null.
                    iOnRecordDone.onRecordDone(outputFile, recordDuration);
                }

                // The sheet is dismissed only after the listener has run.
                closeRecordFragment();
            }
        });
    }

    private void closeRecordFragment()
    {
        if (chatRecordFragment != null)
        {
            chatRecordFragment.dismiss();
        }
    }
}
