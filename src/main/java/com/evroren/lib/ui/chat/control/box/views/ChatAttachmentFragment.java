/*
 * Bottom sheet offering seven kinds of chat attachment: gallery, camera, video, location,
 * stickers, GIF and song. Each button first dismisses the sheet, then hands the host activity to
 * the matching launcher along with the send callback and match user given to newInstance. Those
 * two values live in static fields, so all instances share them rather than each sheet keeping its
 * own.
 */
package com.evroren.lib.ui.chat.control.box.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.View;

import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.ui.ChatSendGif;
import com.evroren.lib.ui.ChatSendLocation;
import com.evroren.lib.ui.ChatSendSong;
import com.evroren.lib.ui.chat.common.IOnSendActions;
import com.evroren.lib.ui.chat.control.box.actions.ChatAttachmentsActions;
import com.velrotor.ui.R;

import java.util.Objects;

public class ChatAttachmentFragment extends BottomSheetDialogFragment
{
    /**
     * Static, so each newInstance call overwrites the values for every instance, and they stay set
     * after the sheet is gone, including when the system recreates the fragment.
     */
    private static IOnSendActions onSendActions;
    private static MatchUser matchUser;

    /**
     * Either argument may be null; it is stored as given and forwarded to the launchers.
     */
    public static ChatAttachmentFragment newInstance(@Nullable IOnSendActions onSendActions, @Nullable MatchUser matchUser)
    {
        ChatAttachmentFragment.onSendActions = onSendActions;
        ChatAttachmentFragment.matchUser = matchUser;

        return new ChatAttachmentFragment();
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(Dialog dialog, int style)
    {
        super.setupDialog(dialog, style);
        // Inflated without a parent and attached through setContentView at the end of this method.
        View view = View.inflate(getContext(), R.layout.fragment_chat_attachment, null);

        view.findViewById(R.id.attachment_library).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // dismiss() runs before the launcher, which still reads getActivity() afterwards;
                // the ChatAttachmentsActions methods return early if that activity is null.
                ChatAttachmentFragment.this.dismiss();
                ChatAttachmentsActions.pickImage(getActivity());
            }
        });

        view.findViewById(R.id.attachment_camera).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ChatAttachmentFragment.this.dismiss();
                ChatAttachmentsActions.takeImage(getActivity());
            }
        });

        view.findViewById(R.id.attachment_video).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ChatAttachmentFragment.this.dismiss();
                ChatAttachmentsActions.takeVideo(getActivity());
            }
        });

        view.findViewById(R.id.attachment_location).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ChatAttachmentFragment.this.dismiss();
                ChatSendLocation.openScreen(getActivity(), matchUser, onSendActions);
            }
        });

        view.findViewById(R.id.attachment_stickers).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ChatAttachmentFragment.this.dismiss();
                // Objects.requireNonNull throws if the fragment has no activity; the stickers
                // sheet receives only the send callback, not the match user.
                ChatStickersFragment.newInstance(onSendActions).show(Objects.requireNonNull(getActivity()).getSupportFragmentManager(), ChatStickersFragment.class.getSimpleName());
            }
        });

        view.findViewById(R.id.attachment_gif).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ChatAttachmentFragment.this.dismiss();
                ChatSendGif.openScreen(getActivity(), matchUser, onSendActions);
            }
        });

        view.findViewById(R.id.attachment_spotify).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ChatAttachmentFragment.this.dismiss();
                ChatSendSong.openScreen(getActivity(), matchUser, onSendActions);
            }
        });

        dialog.setContentView(view);
    }
}
