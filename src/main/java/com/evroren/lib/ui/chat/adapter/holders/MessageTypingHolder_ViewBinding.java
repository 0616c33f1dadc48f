/*
 * Finds the three views of this row by id, stores them in the MessageTypingHolder fields, and
 * clears them again on unbind.
 */
package com.evroren.lib.ui.chat.adapter.holders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velrotor.ui.R;

public class MessageTypingHolder_ViewBinding implements Unbinder {
    private MessageTypingHolder target;

    /**
     * UiThread marks this constructor for the main thread, where the view lookups happen.
     */
    @UiThread
    public MessageTypingHolder_ViewBinding(MessageTypingHolder target, View view) {
        this.target = target;
        target.chatDate = Utils.findRequiredViewAsType(view, R.id.chat_date, "field 'chatDate'", AppCompatTextView.class);
        target.chatHour = Utils.findRequiredViewAsType(view, R.id.chat_hour, "field 'chatHour'", AppCompatTextView.class);
        target.chatUserIcon = Utils.findRequiredViewAsType(view, R.id.chat_user_icon, "field 'chatUserIcon'", AppCompatImageView.class);
    }

    /**
     * CallSuper requires any subclass override to call this method. It throws on a repeat call;
     * otherwise it nulls target and the three fields.
     */
    @Override
    @CallSuper
    public void unbind() {
        MessageTypingHolder messageTypingHolder = this.target;
        if (messageTypingHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        messageTypingHolder.chatDate = null;
        messageTypingHolder.chatHour = null;
        messageTypingHolder.chatUserIcon = null;
    }
}
