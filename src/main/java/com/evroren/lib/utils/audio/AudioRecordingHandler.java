package com.evroren.lib.utils.audio;

/**
 * Callbacks of AudioRecording. onUpdateTime runs on its worker thread.
 */
public interface AudioRecordingHandler {
    void onUpdateTime(double seconds, int maxAmplitude);

    void onRecordingError(String error);
}
