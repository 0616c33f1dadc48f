package com.evroren.lib.ui.chat.util.type;

/**
 * Message types. The MESSAGE_* codes are the type the server stores with a message (text is 1);
 * MESSAGE_TYPING is local only. Every code, OWN_MESSAGE_* included, is also a row view type of
 * the chat adapter, so all of them are distinct.
 */
public enum AppMessageType {
    MESSAGE_TEXT(1),
    MESSAGE_PHOTO(2),
    MESSAGE_VIDEO(3),
    MESSAGE_VOICE(4),
    MESSAGE_GIF(5),
    MESSAGE_SONG(6),
    MESSAGE_PLACE(7),
    MESSAGE_STICKER(8),
    MESSAGE_TYPING(9),

    OWN_MESSAGE_TEXT(101),
    OWN_MESSAGE_PHOTO(102),
    OWN_MESSAGE_VIDEO(103),
    OWN_MESSAGE_VOICE(104),
    OWN_MESSAGE_GIF(105),
    OWN_MESSAGE_SONG(106),
    OWN_MESSAGE_PLACE(107),
    OWN_MESSAGE_STICKER(108);

    private final int type;

    AppMessageType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
