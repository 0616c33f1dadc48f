/*
 * Finds the four views of a sticker message row by id, stores them in the MessageStickerHolder
 * fields, and nulls them on unbind. The sticker lookup asks for a DynamicImageView, so the view
 * under chat_sticker in the layout must be of that type or the lookup throws.
 */
package com.evroren.lib.ui.chat.adapter.holders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evroren.lib.ui.views.imageview.DynamicImageView;
import com.velrotor.ui.R;

public class MessageStickerHolder_ViewBinding implements Unbinder {
    private MessageStickerHolder target;

    @UiThread
    public MessageStickerHolder_ViewBinding(MessageStickerHolder target, View view) {
        this.target = target;
        target.chatDate = Utils.findRequiredViewAsType(view, R.id.chat_date, "field 'chatDate'", AppCompatTextView.class);
        target.chatHour = Utils.findRequiredViewAsType(view, R.id.chat_hour, "field 'chatHour'", AppCompatTextView.class);
        target.chatUserIcon = Utils.findRequiredViewAsType(view, R.id.chat_user_icon, "field 'chatUserIcon'", AppCompatImageView.class);
        target.chatSticker = Utils.findRequiredViewAsType(view, R.id.chat_sticker, "field 'chatSticker'", DynamicImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // A second call finds target null and throws IllegalStateException instead of clearing
        // again.
        MessageStickerHolder messageStickerHolder = this.target;
        if (messageStickerHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        // Nulling the fields drops the holder's references to the row's views.
        messageStickerHolder.chatDate = null;
        messageStickerHolder.chatHour = null;
        messageStickerHolder.chatUserIcon = null;
        messageStickerHolder.chatSticker = null;
    }
}
