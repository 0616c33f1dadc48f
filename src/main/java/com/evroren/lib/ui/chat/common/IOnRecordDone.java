package com.evroren.lib.ui.chat.common;

/**
 * A voice note is recorded: its file and its duration as "mm:ss".
 */
public interface IOnRecordDone {
    void onRecordDone(String file, String duration);
}
