/*
 * Finds the five views of a video message row by id, writes them into the MessageVideoHolder
 * fields, and nulls them again on unbind. Each lookup throws if its id is absent from the row or
 * if the view has another type.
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

public class MessageVideoHolder_ViewBinding implements Unbinder {
    private MessageVideoHolder target;

    @UiThread
    public MessageVideoHolder_ViewBinding(MessageVideoHolder target, View view) {
        this.target = target;
        target.chatDate = Utils.findRequiredViewAsType(view, R.id.chat_date, "field 'chatDate'", AppCompatTextView.class);
        target.chatHour = Utils.findRequiredViewAsType(view, R.id.chat_hour, "field 'chatHour'", AppCompatTextView.class);
        target.chatUserIcon = Utils.findRequiredViewAsType(view, R.id.chat_user_icon, "field 'chatUserIcon'", AppCompatImageView.class);
        // The thumbnail must be a DynamicImageView, while the play button below only needs to be
        // an AppCompatImageView.
        target.chatVideoThumb = Utils.findRequiredViewAsType(view, R.id.chat_video_thumb, "field 'chatVideoThumb'", DynamicImageView.class);
        target.chatVideoPlay = Utils.findRequiredViewAsType(view, R.id.chat_video_play, "field 'chatVideoPlay'", AppCompatImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MessageVideoHolder messageVideoHolder = this.target;
        if (messageVideoHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes any later unbind throw at the check above.
        this.target = null;
        messageVideoHolder.chatDate = null;
        messageVideoHolder.chatHour = null;
        messageVideoHolder.chatUserIcon = null;
        messageVideoHolder.chatVideoThumb = null;
        messageVideoHolder.chatVideoPlay = null;
    }
}
