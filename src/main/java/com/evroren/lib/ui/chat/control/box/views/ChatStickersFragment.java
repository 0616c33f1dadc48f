/*
 * Bottom sheet of six stickers that are sent as photo messages. A click dismisses the sheet and
 * calls sendSticker, which decodes the sticker drawable with Glide, re-encodes the bitmap as
 * base64 PNG inside a MESSAGE_PHOTO Message and hands it to the send callback given to
 * newInstance. That callback sits in a static field shared by all instances.
 */
package com.evroren.lib.ui.chat.control.box.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.View;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evroren.lib.model.chat.Message;
import com.evroren.lib.model.chat.MessageMetadata;
import com.evroren.lib.ui.chat.common.IOnSendActions;
import com.evroren.lib.ui.chat.util.type.AppMessageType;
import com.evroren.lib.utils.image.GlideApp;
import com.velrotor.ui.VelrotorApplication;
import com.velrotor.ui.R;

import java.util.Date;

public class ChatStickersFragment extends BottomSheetDialogFragment
{
    /**
     * Static, so the latest newInstance call sets it for every instance, and it remains after the
     * sheet is dismissed.
     */
    private static IOnSendActions onSendActions;

    /**
     * A null callback is accepted; a sticker click then builds the message but delivers it
     * nowhere.
     */
    public static ChatStickersFragment newInstance(@Nullable IOnSendActions onSendActions)
    {
        ChatStickersFragment.onSendActions = onSendActions;
        return new ChatStickersFragment();
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(Dialog dialog, int style)
    {
        super.setupDialog(dialog, style);
        View view = View.inflate(getContext(), R.layout.fragment_stickers_attachment, null);

        view.findViewById(R.id.stick_1).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ChatStickersFragment.this.dismiss();
                // Passes the static callback as it stands at click time, together with the
                // drawable ID that sendSticker also stores in the metadata.
                sendSticker(onSendActions, R.drawable.stick_1);
            }
        });

        view.findViewById(R.id.stick_2).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ChatStickersFragment.this.dismiss();
                sendSticker(onSendActions, R.drawable.stick_2);
            }
        });

        view.findViewById(R.id.stick_3).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ChatStickersFragment.this.dismiss();
                sendSticker(onSendActions, R.drawable.stick_3);
            }
        });

        view.findViewById(R.id.stick_4).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ChatStickersFragment.this.dismiss();
                sendSticker(onSendActions, R.drawable.stick_4);
            }
        });

        view.findViewById(R.id.stick_5).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ChatStickersFragment.this.dismiss();
                sendSticker(onSendActions, R.drawable.stick_5);
            }
        });

        view.findViewById(R.id.stick_6).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ChatStickersFragment.this.dismiss();
                sendSticker(onSendActions, R.drawable.stick_6);
            }
        });

        dialog.setContentView(view);
    }

    /**
     * localRes must be a drawable resource ID. Both the disk and memory caches are bypassed, so
     * every send decodes the drawable anew, and the message is built later in Glide's callback
     * rather than during this call.
     */
    private void sendSticker(IOnSendActions onSendActions, int localRes)
    {
        // Bound to VelrotorApplication.getActivity(), not to this fragment, which is already
        // dismissed. If that activity is destroyed, Glide clears the load and nothing is sent.
        GlideApp.with(VelrotorApplication.getActivity())
                .asBitmap()
                .load(localRes)
                .format(DecodeFormat.PREFER_RGB_565)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(new SimpleTarget<Bitmap>()
                {
                    // Only onResourceReady is overridden, so a failed load sends nothing.
                    // PREFER_RGB_565 asks for 2 bytes per pixel instead of 4 where the decoder
                    // allows it.
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                    {
                        Message message = new Message();
                        // The sticker travels as an ordinary photo message with its image embedded
                        // in the metadata.
                        message.setType(AppMessageType.MESSAGE_PHOTO.getType());
                        // The timestamp is taken when decoding finishes, not at the click.
                        message.setCreatedAt(new Date());

                        MessageMetadata messageMetadata = new MessageMetadata();
                        messageMetadata.setExtension(".png");
                        // PNG is lossless, so the quality value 100 has no effect; base64 grows
                        // the bytes by 4/3, so a 30,000-byte PNG becomes a 40,000-character
                        // string.
                        messageMetadata.setFile(EncodeUtils.base64Encode2String(ImageUtils.bitmap2Bytes(resource, Bitmap.CompressFormat.PNG, 100)));
                        // The resource ID travels in the metadata alongside the encoded bytes.
                        messageMetadata.setLocalRes(localRes);
                        // Height and width are read from the decoded bitmap.
                        messageMetadata.setHeight(resource.getHeight());
                        messageMetadata.setWidth(resource.getWidth());
                        message.setMetadata(messageMetadata);

                        // With no callback the decoded and encoded sticker is discarded.
                        if (onSendActions != null)
                        {
                            onSendActions.onSendSticker(message);
                        }
                    }
                });
    }
}
