/*
 * Records microphone audio to the given file as AAC in MPEG-4. While recording, it reports elapsed
 * seconds and the recorder's peak amplitude to a handler about every 10 ms from a background
 * thread. startRecording first stops any previous session, then prepares and starts a new recorder
 * and a timer thread. stopRecording clears the volatile flag that ends the timer loop, joins the
 * thread, then stops and releases the recorder. Both methods are synchronized on the instance, and
 * the timer reads the recorder and start time that startRecording sets.
 */
package com.evroren.lib.utils.audio;

import android.media.MediaRecorder;

import com.evroren.lib.utils.Log;

import java.io.File;
import java.io.IOException;

public class AudioRecording {

    private MediaRecorder mediaRecorder;
    private String filename;

    private volatile boolean isRecording = false;

    private Thread recordingThread;
    private long startTime;

    /**
     * Loops until the recording flag clears or the thread is interrupted, computing seconds as
     * (now - startTime) / 1000, so 2500 ms gives 2.5. The handler callback runs on this background
     * thread, not the main thread.
     */
    private Thread timeThread = new Thread() {

        double seconds = 0;

        public void run() {
            try {
                while (!isInterrupted() && isRecording()) {
                    seconds = ((System.currentTimeMillis() - startTime) / 1000.0F);
                    handler.onUpdateTime(seconds, mediaRecorder.getMaxAmplitude() );
                    Thread.sleep(10);
                }
                seconds = 0;
            } catch (InterruptedException ex) {
                seconds = 0;
            }
        }
    };

    private AudioRecordingHandler handler = null;

    public AudioRecording(String filename, AudioRecordingHandler handler) {
        this.filename = filename;
        this.handler = handler;
    }

    public synchronized void startRecording() {

        // Stopping first joins any running timer and releases an earlier recorder before these
        // fields are replaced.
        stopRecording();

        mediaRecorder = new MediaRecorder();

        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(filename);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        try {

            mediaRecorder.prepare();
            mediaRecorder.start();
            isRecording = true;
            // The start time is taken only after start() succeeds, so the reported seconds count
            // from when recording actually began.
            startTime = System.currentTimeMillis();

            recordingThread = new Thread(timeThread);
            recordingThread.start();

        } catch (IOException e) {
            // On a prepare or start failure the flag is cleared and the handler gets the exception
            // message.
            isRecording = false;
            handler.onRecordingError(e.getMessage());
            try {
                if (recordingThread != null) {
                    recordingThread.join();
                }
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }

            e.printStackTrace();

        } catch (IllegalStateException e) {
            Log.e(e.getMessage());
        }

        mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
            }
        });
    }

    /**
     * With no session, both null checks fail and only the flag is cleared. The join waits for the
     * timer to see the cleared flag, which takes at most about one 10 ms sleep.
     */
    public synchronized void stopRecording() {
        isRecording = false;
        if (recordingThread != null) {
            try {
                recordingThread.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            }catch (RuntimeException ex){
                File file = new File(filename);
                if(file.exists()){
                    file.delete();
                }
            }
            mediaRecorder.release();
            // Nulling the field lets a later stop or start skip the recorder that was already
            // released.
            mediaRecorder = null;
        }
    }

    public boolean isRecording() {
        return isRecording;
    }

}
