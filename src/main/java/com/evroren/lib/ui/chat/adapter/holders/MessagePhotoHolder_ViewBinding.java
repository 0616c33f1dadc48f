/*
 * Assigns each view field of a photo message holder from its layout id, including the progress
 * bar, and clears them on unbind.
 */
package com.evroren.lib.ui.chat.adapter.holders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evroren.lib.ui.views.imageview.DynamicImageView;
import com.velrotor.ui.R;

public class MessagePhotoHolder_ViewBinding implements Unbinder {
    private MessagePhotoHolder target;

    @UiThread
    public MessagePhotoHolder_ViewBinding(MessagePhotoHolder target, View source) {
        this.target = target;

        target.chatDate = Utils.findRequiredViewAsType(source, R.id.chat_date, "field 'chatDate'", AppCompatTextView.class);
        target.chatHour = Utils.findRequiredViewAsType(source, R.id.chat_hour, "field 'chatHour'", AppCompatTextView.class);
        target.chatUserIcon = Utils.findRequiredViewAsType(source, R.id.chat_user_icon, "field 'chatUserIcon'", AppCompatImageView.class);
        target.chatPhoto = Utils.findRequiredViewAsType(source, R.id.chat_photo, "field 'chatPhoto'", DynamicImageView.class);
        // The progress bar is required just like the other views, so the photo row's layout must
        // contain chat_load.
        target.chatLoad = Utils.findRequiredViewAsType(source, R.id.chat_load, "field 'chatLoad'", ProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MessagePhotoHolder target = this.target;
        // A second unbind throws, because the first one already cleared the target reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.chatDate = null;
        target.chatHour = null;
        target.chatUserIcon = null;
        target.chatPhoto = null;
        target.chatLoad = null;
    }
}
