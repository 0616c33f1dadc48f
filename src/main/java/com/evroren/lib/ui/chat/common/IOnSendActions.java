package com.evroren.lib.ui.chat.common;

import com.evroren.lib.model.chat.Message;

/**
 * What the chat box, the attachment sheets and the send screens hand a finished message to.
 */
public interface IOnSendActions {
    void onSendText(String text);

    void onSendAudio(String filePath);

    void onSendPhoto(Message message);

    void onSendVideo(Message message);

    void onSendLocation(Message message);

    void onSendGif(Message message);

    void onSendSticker(Message message);
}
