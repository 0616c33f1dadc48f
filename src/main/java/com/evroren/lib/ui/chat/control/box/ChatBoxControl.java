/*
 * Runs the chat input bar of an activity: it finds the bar's buttons and text field by id, wires
 * their clicks, and swaps which buttons show as the keyboard opens and closes. A message leaves
 * through the IOnSendActions callback in one of two forms: typed text, or a recorded clip that
 * comes back through onRecordDone. While a clip waits, the text field is emptied and disabled, and
 * send replaces record. Clearing or sending the clip reverses this. The temp audio file is deleted
 * on construction, on each record tap and on clear.
 */
package com.evroren.lib.ui.chat.control.box;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.ui.ChatSendGif;
import com.evroren.lib.ui.chat.common.IOnRecordDone;
import com.evroren.lib.ui.chat.common.IOnSendActions;
import com.evroren.lib.ui.chat.control.box.actions.ChatAttachmentsActions;
import com.evroren.lib.ui.chat.control.box.views.ChatAttachmentFragment;
import com.evroren.lib.ui.chat.control.box.views.ChatRecordFragment;
import com.evroren.lib.utils.connection.AppConnection;
import com.velrotor.ui.AppConfig;
import com.velrotor.ui.R;

import java.util.Objects;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

public class ChatBoxControl implements IOnRecordDone {

    private Activity activity;
    private MatchUser matchUser;
    private IOnSendActions onSendActions;

    private View chatMoreAction;
    private View chatAttachAction;
    private View chatCameraAction;
    private View chatGifAction;
    private View chatSendAction;
    private View chatRecordAction;
    private View chatAudioVisualizerContainer;
    private View chatAudioVisualizerClear;

    private AppCompatTextView chatAudioVisualizerDuration;

    private AppCompatEditText chatInput;

    /**
     * Setup runs only when both activity and onSendActions are given. Otherwise no view is found,
     * no listener is registered and every field stays null. matchUser may be null.
     */
    public ChatBoxControl(@Nullable Activity activity,
                          @Nullable MatchUser matchUser,
                          @Nullable IOnSendActions onSendActions) {
        if (activity != null && onSendActions != null) {
            this.activity = activity;
            this.matchUser = matchUser;
            this.onSendActions = onSendActions;

            // Any lookup may return null if the layout lacks that id. Each add method and
            // showObject/hideObject skip null views.
            chatMoreAction = activity.findViewById(R.id.chat_more_action);
            chatAttachAction = activity.findViewById(R.id.chat_attach_action);
            chatCameraAction = activity.findViewById(R.id.chat_camera_action);
            chatGifAction = activity.findViewById(R.id.chat_gif_action);
            chatSendAction = activity.findViewById(R.id.chat_send_action);
            chatRecordAction = activity.findViewById(R.id.chat_record_action);
            chatAudioVisualizerContainer = activity.findViewById(R.id.chat_audio_visualizer_container);
            chatAudioVisualizerClear = activity.findViewById(R.id.chat_audio_visualizer_clear);
            chatAudioVisualizerDuration = activity.findViewById(R.id.chat_audio_visualizer_duration);

            chatInput = activity.findViewById(R.id.chat_input);

            // Listeners are attached before inputEnable, which empties and enables the field so
            // the bar starts in text mode.
            addKeyBoardListener();
            addChatMoreAction();
            addChatAttachAction();
            addChatCameraAction();
            addChatGifAction();
            addChatRecordAction();
            addClearAudioVisualizer();
            addSendAction();

            inputEnable();

            // Removes a leftover recording. The send action sends the temp file only while a
            // recorded clip is waiting and the file exists.
            FileUtils.delete(AppConfig.getTempAudioFile().getAbsolutePath());
        }
    }

    private void addKeyBoardListener() {
        KeyboardVisibilityEvent.registerEventListener(activity, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                // With the keyboard open, only the more and send buttons show. With it closed,
                // attach, camera, GIF and record come back, unless a clip waits, in which case
                // send stays and record stays hidden.
                if (isOpen) {
                    hideObject(chatAttachAction);
                    hideObject(chatCameraAction);
                    hideObject(chatGifAction);
                    hideObject(chatRecordAction);

                    showObject(chatMoreAction);
                    showObject(chatSendAction);
                } else {
                    showObject(chatAttachAction);
                    showObject(chatCameraAction);
                    showObject(chatGifAction);
                    showObject(chatRecordAction);

                    hideObject(chatMoreAction);
                    hideObject(chatSendAction);

                    // Runs after the hides above, so it restores the waiting-clip layout that the
                    // plain closed-keyboard layout would undo.
                    if (chatAudioVisualizerContainer.getVisibility() == View.VISIBLE) {
                        showObject(chatSendAction);
                        hideObject(chatRecordAction);
                    }
                }
            }
        });
    }

    @Override
    public void onRecordDone(String file, String duration) {
        // Disabling also empties the text, so the send handler's text branch fails and it falls
        // through to the audio branch.
        inputDisable();
        chatAudioVisualizerDuration.setText(duration);
        showObject(chatSendAction);
        showObject(chatAudioVisualizerContainer);
        hideObject(chatRecordAction);
    }

    private void addChatMoreAction() {
        if (chatMoreAction != null && activity != null) {
            // Only hides the soft keyboard. Once the keyboard closes, the visibility listener
            // brings back the attach, camera, GIF and record buttons.
            chatMoreAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity != null) {
                        KeyboardUtils.hideSoftInput(activity);
                    }
                }
            });
        }
    }

    private void addChatAttachAction() {
        if (chatAttachAction != null && activity != null) {
            chatAttachAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cast needs activity to be a FragmentActivity. activity is set only in
                    // the constructor, and this listener exists only if it was non-null.
                    ChatAttachmentFragment
                            .newInstance(onSendActions, matchUser)
                            .show(Objects.requireNonNull(((FragmentActivity) activity))
                                            .getSupportFragmentManager(),
                                    ChatAttachmentFragment.class.getSimpleName());
                }
            });
        }
    }

    private void addChatCameraAction() {
        if (chatCameraAction != null && activity != null) {
            chatCameraAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new dialog is built on every tap. Each option dismisses it before starting
                    // its action on the activity.
                    Dialog dialog = new Dialog(activity, R.style.CustomFullScreenDialog);
                    dialog.setContentView(R.layout.chat_camera_action_view);
                    Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                    dialog.findViewById(R.id.action_photo_library)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    ChatAttachmentsActions.pickImage(activity);
                                }
                            });

                    dialog.findViewById(R.id.action_take_photo)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    ChatAttachmentsActions.takeImage(activity);
                                }
                            });

                    dialog.findViewById(R.id.action_record_video)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    ChatAttachmentsActions.takeVideo(activity);
                                }
                            });

                    dialog.findViewById(R.id.action_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    // Cancelable is turned off after show, so neither back nor an outside tap
                    // closes the dialog. Only its four buttons do.
                    dialog.show();
                    dialog.setCancelable(false);
                    dialog.getWindow().setGravity(Gravity.BOTTOM);
                }
            });
        }
    }

    private void addChatGifAction() {
        if (chatGifAction != null && activity != null) {
            chatGifAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatSendGif.openScreen(activity, matchUser, onSendActions);
                }
            });
        }
    }

    private void addChatRecordAction() {
        // No activity check is needed here, since this runs only inside the constructor's guarded
        // branch.
        if (chatRecordAction != null) {
            chatRecordAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The fragment gets this object as its IOnRecordDone, so a finished recording
                    // comes back to onRecordDone.
                    new ChatRecordFragment(ChatBoxControl.this)
                            .show(
                                    Objects.requireNonNull(((FragmentActivity) activity))
                                            .getSupportFragmentManager(),
                                    ChatRecordFragment.class.getSimpleName()
                            );

                    // Removes any earlier temp clip as the recorder opens. show only schedules the
                    // fragment, so this delete runs before the fragment appears.
                    FileUtils.delete(AppConfig.getTempAudioFile().getAbsolutePath());
                }
            });
        }
    }

    private void addClearAudioVisualizer() {
        if (chatAudioVisualizerClear != null && activity != null) {
            chatAudioVisualizerClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Discards the waiting clip by undoing onRecordDone and deleting the temp
                    // file.
                    hideObject(chatAudioVisualizerContainer);
                    hideObject(chatSendAction);
                    showObject(chatRecordAction);
                    inputEnable();
                    FileUtils.delete(AppConfig.getTempAudioFile().getAbsolutePath());
                }
            });
        }
    }

    private void addSendAction() {
        if (chatSendAction != null) {
            chatSendAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no connection the tap does nothing, and the text or clip stays where it
                    // is.
                    if (AppConnection.hasConnection(false)) {
                        // Text comes first: a non-blank trimmed input is sent, although
                        // inputDisable keeps the field empty while a clip waits. For example, "
                        // hi " sends "hi", and "   " falls through to the audio branch.
                        if (!TextUtils.isEmpty(chatInput.getText().toString().trim())) {
                            if (onSendActions != null) {
                                onSendActions.onSendText(chatInput.getText().toString().trim());
                            }
                            if (chatInput != null) {
                                chatInput.getText().clear();
                            }
                        } else if (chatAudioVisualizerContainer.getVisibility() == View.VISIBLE
                                && FileUtils.isFileExists(AppConfig.getTempAudioFile())) {
                            if (onSendActions != null) {
                                onSendActions.onSendAudio(
                                        AppConfig.getTempAudioFile().getAbsolutePath());
                            }
                            // After the path is handed over, the bar returns to text mode. The
                            // temp file is not deleted here, only on the next record, clear or
                            // construction.
                            hideObject(chatAudioVisualizerContainer);
                            hideObject(chatSendAction);
                            showObject(chatRecordAction);
                            inputEnable();
                        }
                    }
                }
            });
        }
    }

    /**
     * Clears focus and hides the soft keyboard so the disabled field cannot keep it open.
     */
    private void inputDisable() {
        if (chatInput != null) {
            chatInput.getText().clear();
            chatInput.clearFocus();
            chatInput.setEnabled(false);
        }
        KeyboardUtils.hideSoftInput(activity);
    }

    private void inputEnable() {
        if (chatInput != null) {
            // Also empties the field, so returning to text mode always starts blank.
            chatInput.getText().clear();
            chatInput.setEnabled(true);
        }
    }

    private void showObject(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    private void hideObject(View view) {
        if (view != null) {
            // GONE rather than INVISIBLE, so a hidden button frees its space in the bar.
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Null when the constructor skipped setup or the layout has no chat_input view.
     */
    public AppCompatEditText getChatInput() {
        return chatInput;
    }
}
