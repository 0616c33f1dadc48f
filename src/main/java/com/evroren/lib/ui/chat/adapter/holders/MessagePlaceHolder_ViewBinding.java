/*
 * Looks up each view the holder needs by id within the row view and stores it in the matching
 * MessagePlaceHolder field, then clears those fields again on unbind. ButterKnife.bind in the
 * holder's constructor leads here. The holder fields are assigned directly, so they must stay
 * visible to this package.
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

public class MessagePlaceHolder_ViewBinding implements Unbinder {
    /**
     * Null after unbind; the check in unbind uses this to refuse a second call.
     */
    private MessagePlaceHolder target;

    @UiThread
    public MessagePlaceHolder_ViewBinding(MessagePlaceHolder target, View view) {
        this.target = target;
        // findRequiredViewAsType throws if the id is missing from the row or if the view is not an
        // AppCompatTextView, and it puts the quoted field name in its message.
        target.chatDate = Utils.findRequiredViewAsType(view, R.id.chat_date, "field 'chatDate'", AppCompatTextView.class);
        target.chatHour = Utils.findRequiredViewAsType(view, R.id.chat_hour, "field 'chatHour'", AppCompatTextView.class);
        target.chatUserIcon = Utils.findRequiredViewAsType(view, R.id.chat_user_icon, "field 'chatUserIcon'", AppCompatImageView.class);
        target.chatMap = Utils.findRequiredViewAsType(view, R.id.chat_map, "field 'chatMap'", AppCompatImageView.class);
        target.chatMapTitle = Utils.findRequiredViewAsType(view, R.id.chat_map_title, "field 'chatMapTitle'", AppCompatTextView.class);
        target.chatMapSubTitle = Utils.findRequiredViewAsType(view, R.id.chat_map_sub_title, "field 'chatMapSubTitle'", AppCompatTextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MessagePlaceHolder messagePlaceHolder = this.target;
        if (messagePlaceHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields, so any later unbind fails at the null check above.
        this.target = null;
        messagePlaceHolder.chatDate = null;
        messagePlaceHolder.chatHour = null;
        messagePlaceHolder.chatUserIcon = null;
        messagePlaceHolder.chatMap = null;
        messagePlaceHolder.chatMapTitle = null;
        messagePlaceHolder.chatMapSubTitle = null;
    }
}
