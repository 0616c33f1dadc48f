package com.evroren.lib.utils.audio;

/**
 * What AudioRecording reports while it records; both calls come from its worker threads.
 */
public interface AudioRecordingHandler {

    void onUpdateTime(double seconds, int amplitude);

    void onRecordingError(String error);
}
