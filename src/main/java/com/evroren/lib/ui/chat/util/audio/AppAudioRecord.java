/*
 * Records microphone audio to an AAC-in-MPEG-4 file and limits its length with a countdown timer.
 * The timer reports elapsed time about once a second and stops the recording when it runs out.
 * startRecording and stopRecording are synchronized, and each start creates a new recorder and
 * timer. Callbacks report the start, each tick, and the stop together with the output file name.
 */
package com.evroren.lib.ui.chat.util.audio;

import android.media.MediaRecorder;
import android.os.CountDownTimer;

import com.blankj.utilcode.util.LogUtils;

public class AppAudioRecord {

    private MediaRecorder mediaRecorder;
    private CountDownTimer countDownTimer;

    private String filename;
    private long recordTime;
    private IOnAudioRecordCallbacks onAudioRecordCallbacks;

    private boolean isRecording = false;

    public AppAudioRecord(String filename, long recordTime, IOnAudioRecordCallbacks onAudioRecordCallbacks) {
        this.filename = filename;
        this.recordTime = recordTime;
        this.onAudioRecordCallbacks = onAudioRecordCallbacks;
    }

    // Initialize MediaRecorder and start recording
    public synchronized void startRecording() {


        mediaRecorder = new MediaRecorder();
        // MediaRecorder requires this order: source, then output format, then file and encoder,
        // all before prepare().
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(filename);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        try {
            // The timer starts before prepare(), so the catch below has to cancel it if prepare()
            // or start() throws.
            startRecordTime(recordTime);
            mediaRecorder.prepare();
            mediaRecorder.start();
            isRecording = true;

            if (onAudioRecordCallbacks != null) {
                onAudioRecordCallbacks.onRecordStart();
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
            // Nothing is recorded: the countdown stops and the recorder is freed.
            countDownTimer.cancel();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    // Stop recording and release mediaRecorder
    public synchronized void stopRecording() {

        // Cleared first, so isRecording() reports false even if stop() then throws.
        isRecording = false;
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            } finally {
                mediaRecorder.release();
                mediaRecorder = null;
            }
        }

        // Listeners are told about the stop even when no recorder was active or stop() threw, so
        // the named file may be empty or absent.
        if (onAudioRecordCallbacks != null) {
            onAudioRecordCallbacks.onRecordStop(filename);
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void startRecordTime(long allDuration) {

        // timeUp adds 1000 on each tick instead of deriving from millisUntilFinished. It therefore
        // counts the ticks actually delivered.
        countDownTimer = new CountDownTimer(allDuration, 1000) {
            long timeUp = 0;

            @Override
            public void onTick(long millisUntilFinished) {
                timeUp += 1000;
                if (onAudioRecordCallbacks != null) {
                    onAudioRecordCallbacks.onRecordTick(timeUp);
                }
            }

            @Override
            public void onFinish() {
                // When the time limit expires, the recording stops as if the caller had stopped
                // it, and the stop callback fires.
                stopRecording();
            }
        }.start();
    }

    public boolean isRecording() {
        return isRecording;
    }
}
