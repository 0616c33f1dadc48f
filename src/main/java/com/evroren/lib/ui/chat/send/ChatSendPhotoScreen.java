/*
 * Full-screen preview that shows a chosen image file and sends it as a chat photo message.
 * openScreen stores the caller's IOnSendActions in a static field and starts the activity with the
 * path as an intent extra. onCreate reads the path, shows the image and wires the buttons. Either
 * send route, plain or the expiring VIP route behind a confirmation dialog, decodes the file with
 * Glide to a bitmap within 500 pixels and hands it to a background ChatPhotoFileToBase64 task.
 * When the task ends, the message metadata is filled in, the message goes to the static listener
 * and the screen closes; the task is passed to AppTasksWrapper when the activity is destroyed.
 */
package com.evroren.lib.ui.chat.send;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evroren.lib.BaseActivity;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.chat.Message;
import com.evroren.lib.model.chat.MessageMetadata;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.ui.buy.ProfileVip;
import com.evroren.lib.ui.chat.common.IOnSendActions;
import com.evroren.lib.ui.chat.util.ChatPhotoFileToBase64;
import com.evroren.lib.ui.chat.util.type.AppMessageType;
import com.evroren.lib.ui.views.load.AppLoadUtil;
import com.evroren.lib.utils.AppTasksWrapper;
import com.evroren.lib.utils.connection.AppConnection;
import com.evroren.lib.utils.image.AppLoadImage;
import com.evroren.lib.utils.image.GlideApp;
import com.velrotor.ui.VelrotorApplication;
import com.velrotor.ui.R;

import java.util.Date;
import java.util.Objects;

public class ChatSendPhotoScreen extends BaseActivity {

    // ** Listeners

    private static IOnSendActions onSendActions;

    //***********************************************************************************************

    // ** Variable

    private String imagePath;

    /**
     * Latest encoding task, kept so onDestroy can pass it to AppTasksWrapper; it is null until a
     * send starts.
     */
    private ChatPhotoFileToBase64 chatPhotoFileToBase64;
    /**
     * Read from SettingManager at the end of onCreate; only the VIP button's click handler uses
     * it, and clicks cannot arrive before onCreate returns.
     */
    private CurrentUser currentUser;

    //***********************************************************************************************

    // ** Init

    public static void openScreen(@Nullable Activity activity,
                                  @Nullable String imagePathArgs,
                                  @Nullable IOnSendActions onSendActionsArgs) {

        // A null activity or no connection makes the call do nothing: no screen opens and the
        // previous listener stays in place.
        if (activity != null) {
            if (AppConnection.hasConnection(false)) {

                // The listener is static so the new activity instance can reach it without passing
                // it through the Intent; each call replaces the one before, so only the latest
                // caller receives the sent message.
                ChatSendPhotoScreen.onSendActions = onSendActionsArgs;

                Intent intent = new Intent(activity, ChatSendPhotoScreen.class);
                // The key must match the one read in getBundleExtra.
                intent.putExtra("EXTRA_IMAGE_PATH", imagePathArgs);
                activity.startActivity(intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_send_photo_screen);
        // Binding must run before the add* calls, since they use imageView, sendAction and
        // sendVipAction.
        ButterKnife.bind(this);

        // The path is read first because addLoadImage uses imagePath at once.
        getBundleExtra();
        addInitToolbar();
        addLoadImage();
        addOnSendAction();
        addOnSendVipAction();

        this.currentUser = SettingManager.getInstance().getCurrentUser();
    }

    private void getBundleExtra() {

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Stays null when the extra is missing; the send methods then do nothing because they
            // check for a null path.
            imagePath = extras.getString("EXTRA_IMAGE_PATH");
        }
    }

    //***********************************************************************************************

    // ** Actions

    private void addInitToolbar() {

        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void addLoadImage() {
        AppLoadImage.getInstance().loader(this.imagePath, this.imageView, false);
    }

    //-----------------------------------------

    private void addOnSendAction() {

        this.sendAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sending needs a connection, so a tap while offline is ignored; the plain route
                // marks the message as not expiring.
                if (AppConnection.hasConnection(false)) {

                    addSendProcess(imagePath, false);
                }
            }
        });
    }

    private void addOnSendVipAction() {

        this.sendVipAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AppConnection.hasConnection(false)) {

                    // Only users with neither is_vip nor can_be_invisible equal to 1 are sent to
                    // ProfileVip instead; for example is_vip 0 with can_be_invisible 1 still
                    // reaches the dialog.
                    if (currentUser.getIs_vip() != 1 && currentUser.getCan_be_invisible() != 1) {
                        startActivity(ProfileVip.getIntent(ChatSendPhotoScreen.this, 2));

                    } else {

                        // The VIP route always marks the message as expiring.
                        addSendVipDialog(imagePath, true);
                    }
                }
            }
        });
    }

    //------------------------------

    /**
     * Send VIP photo dialog
     *
     * @param filePath - file path
     * @param isExpires - expire message
     */
    private void addSendVipDialog(@Nullable String filePath, boolean isExpires) {

        // A null path shows no dialog.
        if (filePath != null) {

            // 1) Init Dialog

            Dialog dialog = new Dialog(this, R.style.CustomFullScreenDialog);
            dialog.setContentView(R.layout.popup_send_vip_view);
            // Stretches the dialog window to fill the screen; requireNonNull throws if the dialog
            // has no window.
            Objects.requireNonNull(dialog.getWindow()).setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);

            // 2) Init Close action

            dialog.findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // 3) Init Send

            dialog.findViewById(R.id.btn_vip_photo24_send).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog closes before the connection check, so a tap while offline just
                    // closes it without sending.
                    dialog.dismiss();

                    if (AppConnection.hasConnection(false)) {

                        addSendProcess(imagePath, isExpires);
                    }
                }
            });

            dialog.show();
            // From here on the back key and outside touches no longer close the dialog, leaving
            // its two buttons as the way out.
            dialog.setCancelable(false);
        }
    }

    //-----------------------------------------

    /**
     * Proccess sending of photo message file
     *
     * @param filePath - file path
     * @param isExpires - expire message
     */
    private void addSendProcess(@Nullable String filePath, final boolean isExpires) {

        // With a null path nothing is sent and the screen stays open.
        if (filePath != null) {

            // 1) Init message

            final Message message = new Message();
            // The message is built up front and captured by the callbacks below, which add the
            // metadata once encoding ends.
            message.setType(AppMessageType.MESSAGE_PHOTO.getType());
            message.setCreatedAt(new Date());

            // 2) Load image and process to save base64

            GlideApp.with(VelrotorApplication.getGeneralContext())
                    .asBitmap()
                    .format(DecodeFormat.PREFER_RGB_565)
                    .load(filePath)
                    .override(500)
                    .skipMemoryCache(true)
                    .downsample(DownsampleStrategy.CENTER_INSIDE)
                    .into(new SimpleTarget<Bitmap>() {
                        // Glide decodes in RGB_565, skips the memory cache and downsamples with
                        // CENTER_INSIDE to fit within 500 by 500, so a 2000 by 1500 photo arrives
                        // here at about 500 by 375; this runs on the main thread once decoding
                        // succeeds.
                        @Override
                        @SuppressLint("StaticFieldLeak")
                        public void onResourceReady(@NonNull final Bitmap resource,
                                                    @Nullable Transition<? super Bitmap> transition) {

                            // 3) Encode the loaded image to base64 in the background

                            chatPhotoFileToBase64 = (ChatPhotoFileToBase64) new ChatPhotoFileToBase64(filePath, resource) {

                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    // Shown on the main thread before the background work starts;
                                    // it is hidden in onPostExecute.
                                    AppLoadUtil.getInstance().showProgressDialog(getString(R.string.loading));
                                }

                                @Override
                                protected void onPostExecute(MessageMetadata messageMetadata) {
                                    super.onPostExecute(messageMetadata);

                                    // Every step below is skipped once the activity is finishing,
                                    // so no message is sent from a screen being closed.
                                    if (!isFinishing()) {

                                        // 3.4) Hide progress

                                        AppLoadUtil.getInstance().hideProgressDialog();

                                        // 3.5) Add image metadata

                                        messageMetadata.setIsExpires(isExpires);
                                        // Width and height come from the decoded bitmap, so they
                                        // describe the downsampled image, not the original file.
                                        messageMetadata.setHeight(resource.getHeight());
                                        messageMetadata.setWidth(resource.getWidth());

                                        // 3.6) Add response metadata

                                        message.setMetadata(messageMetadata);
                                        // Hands the message to the static listener before finish
                                        // closes the screen.
                                        sendMessageOnCallback(message);

                                        // 3.7) Screen finish

                                        finish();
                                    }
                                }
                            }.execute();
                        }
                    });
        }
    }

    //------------------------------

    /**
     * On Callback
     *
     * @param message - pass message object
     */
    private void sendMessageOnCallback(Message message) {
        // A null message or no registered listener means nothing is delivered, yet addSendProcess
        // still calls finish afterwards.
        if (message != null) {
            if (onSendActions != null) {
                onSendActions.onSendPhoto(message);
            }
        }
    }

    //***********************************************************************************************

    // ** Stoped

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The encoding task goes to AppTasksWrapper here; it is null if no send was started.
        AppTasksWrapper.getInstance().closeExecutedTask(chatPhotoFileToBase64);
    }

    //***********************************************************************************************

    // ** Butter Knife Binds

    @BindView(R.id.image)
    AppCompatImageView imageView;

    @BindView(R.id.send_action)
    AppCompatImageView sendAction;

    @BindView(R.id.send_vip_action)
    AppCompatButton sendVipAction;
}
