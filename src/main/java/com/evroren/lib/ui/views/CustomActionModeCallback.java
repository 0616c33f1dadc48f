/*
 * A contextual action-mode callback for a TextView. It copies the selected text, or the whole text
 * when the view lacks focus, to the system clipboard as plain text. It shows the activity's action
 * bar while the mode is open and hides it again when the mode ends.
 */
package com.evroren.lib.ui.views;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

// The contextual action mode callback.
public class CustomActionModeCallback implements ActionMode.Callback {

    private ClipboardManager clipboard;

    private TextView textView;
    private Activity activity;
    private ClipData clippedText;


    public CustomActionModeCallback(Activity activity, TextView textView) {
        this.activity = activity;
        this.textView = textView;
        if (clipboard == null) {
            clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        if(activity != null && activity.getActionBar() != null) {
            activity.getActionBar().show();
        }
        // Returning true lets the mode start; the menu is left as supplied.
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Only android.R.id.copy is handled; any other item returns false.
        switch (item.getItemId()) {
            case android.R.id.copy:
                int min = 0;
                int max = textView.getText().length();
                // Without focus, min and max stay at 0 and the full length, so the whole text is
                // copied. The bounds are ordered because a backward selection has start past end.
                // They are clamped at 0 because getSelectionStart gives -1 when nothing is
                // selected.
                if (textView.isFocused()) {
                    final int selStart = textView.getSelectionStart();
                    final int selEnd = textView.getSelectionEnd();

                    min = Math.max(0, Math.min(selStart, selEnd));
                    max = Math.max(0, Math.max(selStart, selEnd));
                }
                // Copy the selected text to the clipboard
                final CharSequence selectedText = textView.getText().subSequence(min, max);
                clippedText = ClipData.newPlainText("text", selectedText.toString());
                clipboard.setPrimaryClip(clippedText);
                // Finishing the mode leads to onDestroyActionMode, which hides the action bar.
                mode.finish(); // Action picked, so close the CAB
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        if(activity != null && activity.getActionBar() != null) {
            activity.getActionBar().hide();
        }
    }
}
