package com.evroren.lib.ui.chat.util.audio;

/**
 * Callbacks of AppAudioRecord: start, the elapsed milliseconds each second, and stop with the file.
 */
public interface IOnAudioRecordCallbacks {
    void onRecordStart();

    void onRecordTick(long value);

    void onRecordStop(String file);
}
