/*
 * Bottom sheet hosting the record progress bar: setupDialog builds a ChatAudioActions with this
 * sheet as both the sheet to dismiss and its IOnRecordDone, and onRecordDone relays the file and
 * duration to the listener given to the constructor.
 */
package com.evroren.lib.ui.chat.control.box.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.View;

import com.evroren.lib.ui.chat.common.IOnRecordDone;
import com.evroren.lib.ui.chat.control.box.actions.ChatAudioActions;
import com.velrotor.ui.R;

@SuppressLint("ValidFragment")
public class ChatRecordFragment extends BottomSheetDialogFragment implements IOnRecordDone
{
    /**
     * When null, onRecordDone drops the recording's result.
     */
    private IOnRecordDone iOnRecordDone;

    /**
     * Used by the system to recreate the sheet, e.g. after a rotation. It then has no listener.
     */
    public ChatRecordFragment()
    {
    }

    @SuppressLint("ValidFragment")
    public ChatRecordFragment(IOnRecordDone iOnRecordDone)
    {
        this.iOnRecordDone = iOnRecordDone;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style)
    {
        super.setupDialog(dialog, style);
        View view = View.inflate(getContext(), R.layout.fragment_chat_record, null);

        // The ChatAudioActions is not stored; the progress bar's touch listener keeps it
        // reachable, and a new one is built each time setupDialog runs.
        new ChatAudioActions(ChatRecordFragment.this, view.findViewById(R.id.chat_record_progress), this);

        dialog.setContentView(view);
    }

    @Override
    public void onRecordDone(String recordFile, String recordDuration)
    {
        if (iOnRecordDone != null)
        {
            iOnRecordDone.onRecordDone(recordFile, recordDuration);
        }
    }
}
