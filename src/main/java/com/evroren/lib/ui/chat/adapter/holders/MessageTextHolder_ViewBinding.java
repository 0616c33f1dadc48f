/*
 * Finds the four views of a text message row by id, writes them into the MessageTextHolder fields,
 * and nulls them again on unbind.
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

public class MessageTextHolder_ViewBinding implements Unbinder {
    private MessageTextHolder target;

    @UiThread
    public MessageTextHolder_ViewBinding(MessageTextHolder target, View view) {
        // The target is kept so that unbind knows which holder to clear. Each lookup that follows
        // fails with an exception if its id is missing or if the view is of another type.
        this.target = target;
        target.chatDate = Utils.findRequiredViewAsType(view, R.id.chat_date, "field 'chatDate'", AppCompatTextView.class);
        target.chatHour = Utils.findRequiredViewAsType(view, R.id.chat_hour, "field 'chatHour'", AppCompatTextView.class);
        target.chatUserIcon = Utils.findRequiredViewAsType(view, R.id.chat_user_icon, "field 'chatUserIcon'", AppCompatImageView.class);
        target.chatMessage = Utils.findRequiredViewAsType(view, R.id.chat_message, "field 'chatMessage'", AppCompatTextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MessageTextHolder messageTextHolder = this.target;
        if (messageTextHolder == null) {
            // Throws when unbind runs a second time, because the first call set target to null.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        messageTextHolder.chatDate = null;
        messageTextHolder.chatHour = null;
        messageTextHolder.chatUserIcon = null;
        messageTextHolder.chatMessage = null;
    }
}
