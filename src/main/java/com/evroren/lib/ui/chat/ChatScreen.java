/*
 * Runs the conversation screen for one match: it reads the match from the launch intent, loads the
 * first page of messages from the paid or the regular endpoint, and shows them in a reversed list
 * backed by an insertion-ordered map keyed by message id. Outgoing messages of every kind are
 * inserted into that map at once, then replaced in place by the server copy on success or removed
 * on failure. Live events from the event bus insert incoming messages, toggle a typing row and
 * refresh read marks. Block, report and uncrush run through the spice manager. Leaving the screen
 * saves the unsent draft per match, and destroying it stops pending requests and drops the match
 * channel.
 */
package com.evroren.lib.ui.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.blankj.utilcode.util.FileUtils;
import com.evroren.lib.BaseActivity;
import com.evroren.lib.manager.PersistentData;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.ErrorResponse;
import com.evroren.lib.model.chat.Message;
import com.evroren.lib.model.chat.MessageMetadata;
import com.evroren.lib.model.chat.MessagesResponse;
import com.evroren.lib.model.chat.SendMessageResponse;
import com.evroren.lib.model.chat.UnSendMessage;
import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.model.user.BasicStatusResponse;
import com.evroren.lib.net.BlockUserRequest;
import com.evroren.lib.net.VelrotorUncrushRequest;
import com.evroren.lib.net.ReportChatRequest;
import com.evroren.lib.net.server.AppRequestManager;
import com.evroren.lib.net.server.request.GetMessagesRequest;
import com.evroren.lib.net.server.request.GetPaidMessagesRequest;
import com.evroren.lib.net.server.request.SendMessageRequest;
import com.evroren.lib.net.server.request.SendPaidMessageRequest;
import com.evroren.lib.services.analitycs.AnalyticsTrackers;
import com.evroren.lib.services.pusher.PusherServices;
import com.evroren.lib.services.pusher.events.PusherLastRead;
import com.evroren.lib.services.pusher.events.PusherTriggerTyping;
import com.evroren.lib.ui.MainVelroTorActivity;
import com.evroren.lib.ui.SwipeUserInfo;
import com.evroren.lib.ui.chat.adapter.ChatAdapter;
import com.evroren.lib.ui.chat.common.IOnSendActions;
import com.evroren.lib.ui.chat.control.box.ChatBoxControl;
import com.evroren.lib.ui.chat.control.box.actions.ChatAttachmentsActions;
import com.evroren.lib.ui.chat.control.empty.ChatEmptyViewControl;
import com.evroren.lib.ui.chat.send.ChatSendPhotoScreen;
import com.evroren.lib.ui.chat.send.ChatSendVideoScreen;
import com.evroren.lib.ui.chat.util.ChatAudioFileToBase64;
import com.evroren.lib.ui.chat.util.type.AppMessageType;
import com.evroren.lib.ui.views.load.AppLoadUtil;
import com.evroren.lib.ui.views.recylerview.GridSpacingItemDecoration;
import com.evroren.lib.utils.AppTasksWrapper;
import com.evroren.lib.utils.bus.AppBusListener;
import com.evroren.lib.utils.bus.AppBusProvider;
import com.evroren.lib.utils.connection.AppConnection;
import com.evroren.lib.utils.gson.AppGson;
import com.evroren.lib.utils.image.AppLoadImage;
import com.velrotor.ui.AppConfig;
import com.velrotor.ui.VelrotorApplication;
import com.velrotor.ui.R;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity that also receives every send callback from the chat box and the photo and video send
 * screens, passing itself as the IOnSendActions target so all outgoing content reaches one
 * insert-then-send path.
 */
public class ChatScreen extends BaseActivity implements IOnSendActions {

    @BindView(R.id.chat_empty_view)
    View chatEmptyView;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.chat_toolbar_menu)
    View chatToolbarMenu;

    /**
     * Request codes for results from camera, gallery and editor screens; onActivityResult matches
     * on these exact values, so they must stay distinct from one another.
     */
    public static final int ACTION_TAKE_VIDEO = 3134;
    public static final int ACTION_TAKE_PICTURE = 3135;
    public static final int ACTION_PICK_PICTURE = 3136;
    public static final int ACTION_PICK_EDITED_PICTURE = 3137;

    /**
     * Static, so it outlives this instance; initItems resets it to false on every creation and
     * only a successful paid send opened from the shalom list sets it to true.
     */
    public static boolean sentShalomSucc = false;

    /**
     * Parsed from the launch intent's JSON extra; stays null when the extra is missing, and most
     * methods then do nothing.
     */
    private MatchUser matchUser;
    /**
     * True when opened from the shalom list; it keeps unread lists untouched on open and switches
     * paid-send success and failure to the shalom dialogs.
     */
    private boolean fromShalomList;

    /**
     * The latest in-flight request of each kind is kept so onDestroy can stop it; starting a new
     * send overwrites the field, so only the most recent send of each kind is tracked.
     */
    private GetMessagesRequest getMessagesRequest;
    private GetPaidMessagesRequest getPaidMessagesRequest;
    private SendMessageRequest sendMessageRequest;
    private SendPaidMessageRequest sendPaidMessageRequest;
    private AsyncTask<Void, Void, MessageMetadata> chatAudioFileToBase64;

    /**
     * Both flags are written by the load callbacks; isLoading is true from the start of the
     * first-page request until either of its callbacks runs.
     */
    private boolean noMoreItems, isLoading;
    /**
     * Keyed by message id so a server reply with the same id replaces a pending local copy;
     * iteration order is the list order handed to the adapter.
     */
    private LinkedHashMap<String, Message> messages;

    private ChatAdapter adapter;
    private ChatBoxControl chatBox;
    private ChatEmptyViewControl chatEmptyViewControl;
    private BusListener busListener;

    /**
     * Does nothing when the activity is null or there is no connection; the match is passed as
     * JSON because the extra holds a string that getBundleExtra parses back.
     */
    public static void openScreen(@Nullable Activity activity, @Nullable MatchUser matchUser, boolean fromShalomList) {
        if (activity != null && AppConnection.hasConnection(false)) {
            Intent intent = new Intent(activity, ChatScreen.class);
            intent.putExtra("EXTRA_MATCH_USER", AppGson.getInstance().objectToJson(matchUser));
            intent.putExtra("EXTRA_FROM_SHALOM_LIST", fromShalomList);
            activity.startActivity(intent);
        }
    }

    /**
     * The order matters: views are bound before initItems wraps chatEmptyView, the match must be
     * parsed before the toolbar and controls use it, initItems must create chatBox and busListener
     * before addInputListener uses one and the bus registers the other.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_screen);
        ButterKnife.bind(this);
        getBundleExtra();
        initToolbar();
        initItems();
        addLoadMessages(getMatchUser(), true);
        addInputListener(getMatchUser());
        AppBusProvider.getInstance().registerBus(busListener);
    }

    /**
     * Opening a match clears its user id from the unread shalom list when the match is paid, or
     * from the unread crush list otherwise; both are skipped when opened from the shalom list. The
     * match channel subscribed here is released in onDestroy.
     */
    private void getBundleExtra() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String matchJson = bundle.getString("EXTRA_MATCH_USER");
            matchUser = AppGson.getInstance().getGson().fromJson(matchJson, MatchUser.class);
            fromShalomList = bundle.getBoolean("EXTRA_FROM_SHALOM_LIST");
            if (matchUser != null) {
                if (!fromShalomList) {
                    if (matchUser.isPaid()) {
                        PersistentData.getInstance().unreadShalomsList.remove(matchUser.getUserId());
                    } else {
                        PersistentData.getInstance().unreadCrushesList.remove(matchUser.getUserId());
                    }
                }
                PusherServices.getInstance().subscribeToMatchChannel(matchUser.getMatchId());
            }
        }
    }

    private void initToolbar() {
        // Toolbar views are looked up directly, not bound, so they work even though they have no
        // BindView fields.
        AppCompatImageView toolbarUserIcon = findViewById(R.id.toolbar_user_icon);
        AppCompatTextView toolbarUserName = findViewById(R.id.toolbar_user_name);
        if (getMatchUser() != null) {
            AppLoadImage.getInstance().loadImageWithGender(getMatchUser().getUserProfilePicUrl(), getMatchUser().getGender(), toolbarUserIcon, true);
            toolbarUserName.setText(String.valueOf(getMatchUser().getUserDisplayName()));
        }
        // Opens the profile swipe screen for the matched user, except for ad matches and when
        // offline; it launches through the application's current activity rather than this one.
        toolbarUserIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppConnection.hasConnection(false)) {
                    if (getMatchUser() != null && !getMatchUser().isAdMatch()) {
                        Intent swipeIntent = new Intent(VelrotorApplication.getActivity(), SwipeUserInfo.class);
                        swipeIntent.putExtra("user_id", getMatchUser().getUserId());
                        VelrotorApplication.getActivity().startActivity(swipeIntent);
                        VelrotorApplication.getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                }
            }
        });
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Toggles the options menu; each menu action below hides it again before doing anything
        // else.
        findViewById(R.id.toolbar_options).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chatToolbarMenu.getVisibility() == View.VISIBLE) {
                    chatToolbarMenu.setVisibility(View.GONE);
                } else {
                    chatToolbarMenu.setVisibility(View.VISIBLE);
                }
            }
        });
        // Blocking needs a confirmation; only the Yes button calls blockUser, and the No button
        // only closes the dialog.
        findViewById(R.id.button_chat_block).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chatToolbarMenu.setVisibility(View.GONE);
                if (hasInternetConnection(false)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ChatScreen.this);
                    builder.setTitle(getString(R.string.BlockTitle));
                    builder.setMessage(getString(R.string.BlockDescription));
                    builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            blockUser();
                        }
                    }).setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        });
        // The reasons shown in the dialog come from the same string array that reportUser reads,
        // so the clicked index picks out the same label that is sent.
        findViewById(R.id.button_chat_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chatToolbarMenu.setVisibility(View.GONE);
                if (hasInternetConnection(false)) {
                    new AlertDialog.Builder(ChatScreen.this)
                            .setTitle(ChatScreen.this.getString(R.string.ReportTitle))
                            .setItems(R.array.items_chat_report_reasons, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int index) {
                                    dialog.dismiss();
                                    reportUser(index);
                                }
                            }).show();
                }
            }
        });
        // The confirmation text is filled with the match's display name, so it is only built when
        // a match is present.
        findViewById(R.id.button_chat_uncrush).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chatToolbarMenu.setVisibility(View.GONE);
                if (hasInternetConnection(false)) {
                    if (getMatchUser() != null) {
                        new AlertDialog.Builder(ChatScreen.this)
                                .setMessage(String.format(ChatScreen.this.getString(R.string.UncrushConfirmation), getMatchUser().getUserDisplayName()))
                                .setPositiveButton(R.string.Uncrush, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        deleteUser();
                                    }
                                }).setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    }
                }
            }
        });
    }

    /**
     * Creates the message map before any request or control can use it; the chat box receives this
     * activity both as host and as the send callback.
     */
    private void initItems() {
        busListener = new BusListener();
        messages = new LinkedHashMap<>();
        chatBox = new ChatBoxControl(this, getMatchUser(), this);
        chatEmptyViewControl = new ChatEmptyViewControl(chatEmptyView, getMatchUser());
        sentShalomSucc = false;
    }


  //////////////////////////////////// GET MESSAGES //////////////////////////////////////////

    private void addLoadMessages(@Nullable final MatchUser matchUser, boolean loadImg) {
        if (matchUser != null) {
            if (loadImg)
                AppLoadUtil.getInstance().showBigLoad(this);
            isLoading = true;
            if (matchUser.isPaid() == true) {
                getPaidMessagesRequest = new GetPaidMessagesRequest(matchUser.getMatchId(), 0, AppConfig.PAGE_ITEMS, new Response.Listener<MessagesResponse>() {
                    @Override
                    public void onResponse(MessagesResponse messagesResponse) {
                        isLoading = false;
                        if (!isFinishing()) {
                            // A null response, null payload or empty payload all count as having
                            // no more items; otherwise each message is appended in payload order,
                            // and a repeated id overwrites the earlier entry without moving it.
                            if (messagesResponse == null || (messagesResponse.getPayload() == null || messagesResponse.getPayload().isEmpty())) {
                                noMoreItems = true;
                            } else {
                                for (Message message : messagesResponse.getPayload()) {
                                    messages.put(message.getMessageId(), message);
                                }
                            }
                            addPopulateData(getMatchUser());
                            // Read receipt for the match goes out only after a successful load,
                            // not on failure.
                            PusherServices.getInstance().sendLastRead(matchUser.getMatchId());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isLoading = false;
                        // On failure the list is still set up, so later sends and incoming
                        // messages show. The loader is hidden and the empty view is judged on
                        // whatever the map already holds.
                        if (!isFinishing()) {
                            addPopulateData(getMatchUser());
                        }
                    }
                });
                AppRequestManager.getInstance().startTask(getPaidMessagesRequest);
            } else {
                // Same flow as the paid branch, differing only in the request type and its
                // endpoint.
                getMessagesRequest = new GetMessagesRequest(matchUser.getMatchId(), 0, AppConfig.PAGE_ITEMS, new Response.Listener<MessagesResponse>() {
                    @Override
                    public void onResponse(MessagesResponse messagesResponse) {
                        isLoading = false;
                        if (!isFinishing()) {
                            if (messagesResponse == null || (messagesResponse.getPayload() == null || messagesResponse.getPayload().isEmpty())) {
                                noMoreItems = true;
                            } else {
                                for (Message message : messagesResponse.getPayload()) {
                                    messages.put(message.getMessageId(), message);
                                }
                            }
                            addPopulateData(getMatchUser());
                            PusherServices.getInstance().sendLastRead(matchUser.getMatchId());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isLoading = false;
                        if (!isFinishing()) {
                            addPopulateData(getMatchUser());
                        }
                    }
                });
                AppRequestManager.getInstance().startTask(getMessagesRequest);
            }
        }
    }

    /**
     * The first call builds the list: one column, reverse layout so position 0 sits at the bottom,
     * a spacing decoration and the adapter; the adapter-null check keeps the decoration from being
     * added twice. Later calls only hand the map to the adapter again. The loader is hidden even
     * while finishing or with no match.
     */
    private void addPopulateData(@Nullable MatchUser matchUser) {
        if (!isFinishing()) {
            if (matchUser != null) {
                if (recyclerView != null && recyclerView.getAdapter() == null) {
                    adapter = new ChatAdapter(matchUser, messages);
                    GridLayoutManager layoutManager = new GridLayoutManager(VelrotorApplication.getGeneralContext(), 1);
                    layoutManager.setReverseLayout(true);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, (int) getResources().getDimension(R.dimen.size_8), true));
                    recyclerView.setAdapter(adapter);
                    addScrollAction();
                } else {
                    adapter.updateList(messages);
                }
                // The empty view is decided on a copy of the current values, so it follows every
                // reload.
                chatEmptyViewControl.showForEmptyData(new ArrayList<>(messages.values()));
            }
        }
        AppLoadUtil.getInstance().hideBigLoad(ChatScreen.this);
    }

    private void addScrollAction() {
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                    recyclerView.getLayoutManager().getItemCount();
                    layoutManager.findLastCompletelyVisibleItemPosition();
                }
            });
        }
    }

    /**
     * Hooks typing notifications to the input and restores the saved draft for this match; because
     * the watcher is added first, restoring a non-empty draft itself sends a typing start.
     */
    private void addInputListener(@Nullable final MatchUser matchUser) {
        if (chatBox != null && matchUser != null) {
            chatBox.getChatInput().addTextChangedListener(new TextWatcher() {
                // Per-watcher flag so typing start goes out once per non-empty stretch: typing "h"
                // sends it, "hi" sends nothing, clearing the field sends stop and re-arms the
                // flag.
                boolean sendTrigger = false;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() > 0 && !sendTrigger) {
                        sendTrigger = true;
                        PusherServices.getInstance().startTypingTrigger(matchUser.getMatchId());
                    }
                    if (s.length() == 0) {
                        sendTrigger = false;
                        PusherServices.getInstance().stopTypingTrigger(matchUser.getMatchId());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // Draft stored by onBackPressed under the match id; it is read twice, once to test and
            // once to use.
            if (SettingManager.getInstance().getUnSendMessage(matchUser.getMatchId()) != null) {
                UnSendMessage unSendMessage = SettingManager.getInstance().getUnSendMessage(matchUser.getMatchId());
                chatBox.getChatInput().setText(unSendMessage.getMessage());
            }
        }
    }

    public MatchUser getMatchUser() {
        return matchUser;
    }


    //////////////////////////////////// SEND MESSAGES //////////////////////////////////////////

    @Override
    public void onSendText(@Nullable String text) {
        // Builds a pending text message (sent flag false, random UUID as a local id, current time,
        // mine true) and hands it to the shared send path; the user id, name and picture are
        // copied from the match user.
        if (text != null && getMatchUser() != null) {
            Message message = new Message();
            message.setSend(false);
            message.setMessageId(UUID.randomUUID().toString());
            message.setUserId(getMatchUser().getUserId());
            message.setUserDisplayName(getMatchUser().getUserDisplayName());
            message.setUserProfilePicUrl(getMatchUser().getUserProfilePicUrl());
            message.setType(AppMessageType.MESSAGE_TEXT.getType());
            message.setText(text);
            message.setMatchId(getMatchUser().getMatchId());
            message.setCreatedAt(new Date());
            message.setMine(true);
            addOnSendMessage(message);
        }
    }

    /**
     * Encodes the recorded file off the main thread via ChatAudioFileToBase64, showing a progress
     * dialog until it finishes; the voice message is built only in onPostExecute, carrying the
     * returned metadata. The task is kept so onDestroy can close it.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void onSendAudio(String filePath) {
        AnalyticsTrackers.getInstance().gaEvent("chat", "sends a voice note");
        chatAudioFileToBase64 = new ChatAudioFileToBase64(filePath) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                AppLoadUtil.getInstance().showProgressDialog(getString(R.string.loading));
            }

            @Override
            protected void onPostExecute(MessageMetadata messageMetadata) {
                super.onPostExecute(messageMetadata);
                AppLoadUtil.getInstance().hideProgressDialog();
                if (getMatchUser() != null) {
                    Message message = new Message();
                    message.setSend(false);
                    message.setMessageId(UUID.randomUUID().toString());
                    message.setUserId(getMatchUser().getUserId());
                    message.setUserDisplayName(getMatchUser().getUserDisplayName());
                    message.setUserProfilePicUrl(getMatchUser().getUserProfilePicUrl());
                    message.setType(AppMessageType.MESSAGE_VOICE.getType());
                    message.setMatchId(getMatchUser().getMatchId());
                    message.setCreatedAt(new Date());
                    message.setMetadata(messageMetadata);
                    message.setMine(true);
                    addOnSendMessage(message);
                }
            }
        }.execute();
    }

    /**
     * Photo, video, location, gif and sticker messages arrive already typed and filled by their
     * own screens; each handler only logs an analytics event and stamps the local id, pending
     * state, match fields and ownership before the shared send path.
     */
    @Override
    public void onSendPhoto(@Nullable Message message) {
        AnalyticsTrackers.getInstance().gaEvent("chat", "sends an image");
        if (message != null && getMatchUser() != null) {
            message.setMessageId(UUID.randomUUID().toString());
            message.setSend(false);
            message.setUserId(getMatchUser().getUserId());
            message.setUserDisplayName(getMatchUser().getUserDisplayName());
            message.setUserProfilePicUrl(getMatchUser().getUserProfilePicUrl());
            message.setMatchId(getMatchUser().getMatchId());
            message.setMine(true);
            addOnSendMessage(message);
        }
    }

    @Override
    public void onSendVideo(@Nullable Message message) {
        AnalyticsTrackers.getInstance().gaEvent("chat", "sends a video");
        if (message != null && getMatchUser() != null) {
            message.setMessageId(UUID.randomUUID().toString());
            message.setSend(false);
            message.setUserId(getMatchUser().getUserId());
            message.setUserDisplayName(getMatchUser().getUserDisplayName());
            message.setUserProfilePicUrl(getMatchUser().getUserProfilePicUrl());
            message.setMatchId(getMatchUser().getMatchId());
            message.setMine(true);
            addOnSendMessage(message);
        }
    }

    @Override
    public void onSendLocation(@Nullable Message message) {
        AnalyticsTrackers.getInstance().gaEvent("chat", "search place");
        if (message != null && getMatchUser() != null) {
            message.setMessageId(UUID.randomUUID().toString());
            message.setSend(false);
            message.setUserId(getMatchUser().getUserId());
            message.setUserDisplayName(getMatchUser().getUserDisplayName());
            message.setUserProfilePicUrl(getMatchUser().getUserProfilePicUrl());
            message.setMatchId(getMatchUser().getMatchId());
            message.setMine(true);
            addOnSendMessage(message);
        }
    }

    @Override
    public void onSendGif(@Nullable Message message) {
        AnalyticsTrackers.getInstance().gaEvent("chat", "sends a giphy");
        if (message != null && getMatchUser() != null) {
            message.setMessageId(UUID.randomUUID().toString());
            message.setSend(false);
            message.setUserId(getMatchUser().getUserId());
            message.setUserDisplayName(getMatchUser().getUserDisplayName());
            message.setUserProfilePicUrl(getMatchUser().getUserProfilePicUrl());
            message.setMatchId(getMatchUser().getMatchId());
            message.setMine(true);
            addOnSendMessage(message);
        }
    }

    @Override
    public void onSendSticker(@Nullable Message message) {
        AnalyticsTrackers.getInstance().gaEvent("chat", "sends an image");
        if (message != null && getMatchUser() != null) {
            message.setMessageId(UUID.randomUUID().toString());
            message.setSend(false);
            message.setUserId(getMatchUser().getUserId());
            message.setUserDisplayName(getMatchUser().getUserDisplayName());
            message.setUserProfilePicUrl(getMatchUser().getUserProfilePicUrl());
            message.setMatchId(getMatchUser().getMatchId());
            message.setMine(true);
            addOnSendMessage(message);
        }
    }

    /**
     * Optimistic send: the message shows at once with its local id, then the paid or regular
     * request runs. On success the server payload takes the same id and is marked sent, so
     * inserting it replaces the pending entry where it stands; on failure the entry is removed by
     * that id. A null message or match does nothing.
     */
    private void addOnSendMessage(@Nullable final Message message) {
        if (getMatchUser() != null && message != null) {
            addInsertMessage(message);
            if (getMatchUser().isPaid() == true) {
                // Paid sends carry the match id a second time as the paid match id before the
                // request is built from the message.
                message.setPaidMatchId(getMatchUser().getMatchId());
                sendPaidMessageRequest = new SendPaidMessageRequest(message, new Response.Listener<SendMessageResponse>() {
                    @Override
                    public void onResponse(SendMessageResponse sendMessageResponse) {
                        if (!isFinishing() && sendMessageResponse != null && sendMessageResponse.getPayload() != null) {
                            Message messageServer = sendMessageResponse.getPayload();
                            messageServer.setMessageId(message.getMessageId());
                            messageServer.setSend(true);
                            addInsertMessage(messageServer);
                            // From the shalom list a successful send sets the static success flag
                            // and shows a dialog that cannot be cancelled; its OK finishes the
                            // screen directly instead of calling onBackPressed, so no draft is
                            // saved.
                            if (fromShalomList) {
                                sentShalomSucc = true;
                                AlertDialog.Builder builder = new AlertDialog.Builder(ChatScreen.this);
                                builder.setTitle(getString(R.string.ShalomSentTitle)).setMessage(getString(R.string.ShalomSentDescription)).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                                AlertDialog dialog = builder.create();
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setCancelable(false);
                                dialog.setIcon(android.R.drawable.ic_dialog_alert);
                                dialog.show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isFinishing()) {
                            AppLoadUtil.getInstance().hideBigLoad(ChatScreen.this);
                            addRemoveMessage(message);
                            // From the shalom list any error shows the generic failure dialog;
                            // otherwise only an ErrorResponse shows a dialog, using its message or
                            // the generic text when that is null, and its OK leaves the screen.
                            // Other errors only remove the pending message.
                            if (fromShalomList)
                                new AlertDialog.Builder(ChatScreen.this)
                                        .setTitle(getString(R.string.SendShalomFailedTitle))
                                        .setMessage(getString(R.string.SendShalomFailedDescription))
                                        .setNeutralButton(R.string.OK, null).show();
                            else if (error instanceof ErrorResponse) {
                                ErrorResponse response = (ErrorResponse) error;
                                String errorMessage = (response.getErrorMessage() != null) ? response.getErrorMessage() : getString(R.string.errOccured);
                                AlertDialog.Builder builder = new AlertDialog.Builder(ChatScreen.this);
                                builder.setMessage(errorMessage).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        onBackPressed();
                                    }
                                });
                                AlertDialog dialog = builder.create();
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setCancelable(false);
                                dialog.setIcon(android.R.drawable.ic_dialog_alert);
                                dialog.show();
                            }
                        }
                    }
                });
                AppRequestManager.getInstance().startTask(sendPaidMessageRequest);
            } else {
                sendMessageRequest = new SendMessageRequest(message, new Response.Listener<SendMessageResponse>() {
                    @Override
                    public void onResponse(SendMessageResponse sendMessageResponse) {
                        if (!isFinishing() && sendMessageResponse != null && sendMessageResponse.getPayload() != null) {
                            Message messageServer = sendMessageResponse.getPayload();
                            messageServer.setMessageId(message.getMessageId());
                            messageServer.setSend(true);
                            addInsertMessage(messageServer);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isFinishing()) {
                            AppLoadUtil.getInstance().hideBigLoad(ChatScreen.this);
                            addRemoveMessage(message);
                            // Only an ErrorResponse shows a dialog here; other error types just
                            // drop the pending message.
                            if (error instanceof ErrorResponse) {
                                ErrorResponse response = (ErrorResponse) error;
                                String errorMessage = (response.getErrorMessage() != null) ? response.getErrorMessage() : getString(R.string.errOccured);
                                AlertDialog.Builder builder = new AlertDialog.Builder(ChatScreen.this);
                                builder.setMessage(errorMessage).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        onBackPressed();
                                    }
                                });
                                AlertDialog dialog = builder.create();
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setCancelable(false);
                                dialog.setIcon(android.R.drawable.ic_dialog_alert);
                                dialog.show();
                            }
                        }
                    }
                });
                AppRequestManager.getInstance().startTask(sendMessageRequest);
            }
        }
    }

    //////////////////////////////////// UPDATE UI //////////////////////////////////////////

    private void addInsertMessage(@Nullable Message message) {
        if (message != null && messages != null) {
            add(messages, 0, message.getMessageId(), message);
            if (adapter != null)
                adapter.updateList(messages);
            if (recyclerView != null)
                recyclerView.smoothScrollToPosition(0);
            if (chatEmptyViewControl != null)
                chatEmptyViewControl.showForEmptyData(new ArrayList<>(messages.values()));
        }
    }

    /**
     * Undoes a pending insert by id; an id that is not in the map changes nothing but the views
     * are still refreshed.
     */
    private void addRemoveMessage(@Nullable Message message) {
        if (message != null && messages != null) {
            messages.remove(message.getMessageId());
            if (adapter != null)
                adapter.updateList(messages);
            if (recyclerView != null)
                recyclerView.smoothScrollToPosition(0);
            if (chatEmptyViewControl != null)
                chatEmptyViewControl.showForEmptyData(new ArrayList<>(messages.values()));
        }
    }

    // Inserts the entry at the given position by re-appending every entry from that position on.
    @SuppressLint("Assert")
    public <K, V> void add(LinkedHashMap<K, V> map, int index, K key, V value) {
        int i = 0;
        List<Map.Entry<K, V>> move = new ArrayList<>();
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (i++ >= index) move.add(entry);
        }
        map.put(key, value);
        for (Map.Entry<K, V> entry : move) {
            map.remove(entry.getKey());
            map.put(entry.getKey(), entry.getValue());
        }
    }


    //////////////////////////////////// ACTIONS ///////////////////////////////////////////////

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled camera or picker does nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ACTION_TAKE_VIDEO: {
                    // The video path comes from the fixed temp video file, not from the result
                    // intent.
                    ChatSendVideoScreen.openScreen(this, AppConfig.getTempVideoFile().getAbsolutePath(), this);
                    break;
                }
                case ACTION_TAKE_PICTURE: {
                    ChatSendPhotoScreen.openScreen(this, data.getStringExtra("RESULT_IMAGE_PATH"), this);
                    break;
                }
                case ACTION_PICK_PICTURE: {
                    // Gallery picks go through the attachment helper with the raw result intent,
                    // while camera and editor results already carry a file path under
                    // RESULT_IMAGE_PATH.
                    ChatAttachmentsActions.pickImage(this, data);
                    break;
                }
                case ACTION_PICK_EDITED_PICTURE: {
                    ChatSendPhotoScreen.openScreen(this, data.getStringExtra("RESULT_IMAGE_PATH"), this);
                    break;
                }
            }
        }
    }


    /**
     * Blocks the matched user; a failed request or any status other than "ok" shows the block
     * error. On success it sets the user-was-blocked setting only when a current crush user
     * exists, then shows a dialog that cannot be cancelled whose OK leaves the screen.
     */
    public void blockUser() {
        if (getMatchUser() != null) {
            AppLoadUtil.getInstance().showProgressDialog(ChatScreen.this.getString(R.string.loading));
            // Any cached BasicStatusResponse is removed before executing, so the status read in
            // the listener comes from this request.
            getSpiceManager().removeDataFromCache(BasicStatusResponse.class);
            BlockUserRequest request = new BlockUserRequest(getMatchUser().getUserId(), ChatScreen.this);
            getSpiceManager().execute(request, new RequestListener<BasicStatusResponse>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    if (!isFinishing()) {
                        AppLoadUtil.getInstance().hideProgressDialog();
                        new AlertDialog.Builder(ChatScreen.this)
                                .setMessage(ChatScreen.this.getString(R.string.BlockError))
                                .setNeutralButton(R.string.OK, null).show();
                    }
                }

                @Override
                public void onRequestSuccess(BasicStatusResponse statusResponse) {
                    if (!isFinishing()) {
                        AppLoadUtil.getInstance().hideProgressDialog();
                        if (statusResponse != null && "ok".equals(statusResponse.getStatus())) {
                            if (SettingManager.getInstance().getCurrentCrushUser() != null) {
                                SettingManager.getInstance().setUserWasBlock(true);
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(ChatScreen.this);
                            builder.setMessage(String.format(ChatScreen.this.getString(R.string.BlockResponse), getMatchUser().getUserDisplayName())).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onBackPressed();
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
                            dialog.setIcon(android.R.drawable.ic_dialog_alert);
                            dialog.show();
                        } else {
                            new AlertDialog.Builder(ChatScreen.this)
                                    .setMessage(ChatScreen.this.getString(R.string.BlockError))
                                    .setNeutralButton(R.string.OK, null).show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Uncrushes by match id rather than user id; success with status "ok" marks the uncrush
     * setting when a current crush user exists and leaves through onBackPressed, so the draft is
     * saved as usual.
     */
    private void deleteUser() {
        if (getMatchUser() != null) {
            AppLoadUtil.getInstance().showProgressDialog(ChatScreen.this.getString(R.string.loading));
            VelrotorUncrushRequest request = new VelrotorUncrushRequest(getMatchUser().getMatchId(), ChatScreen.this);
            getSpiceManager().execute(request, new RequestListener<BasicStatusResponse>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    if (!isFinishing()) {
                        AppLoadUtil.getInstance().hideProgressDialog();
                        new AlertDialog.Builder(ChatScreen.this)
                                .setMessage(ChatScreen.this.getString(R.string.UncrushFail))
                                .setNeutralButton(R.string.OK, null).show();
                    }
                }

                @Override
                public void onRequestSuccess(BasicStatusResponse statusResponse) {
                    if (!isFinishing()) {
                        AppLoadUtil.getInstance().hideProgressDialog();
                        if (statusResponse != null && "ok".equals(statusResponse.getStatus())) {
                            if (SettingManager.getInstance().getCurrentCrushUser() != null) {
                                SettingManager.getInstance().setUserWasUncrush(true);
                            }
                            onBackPressed();
                        } else {
                            new AlertDialog.Builder(ChatScreen.this)
                                    .setMessage(ChatScreen.this.getString(R.string.UncrushFail))
                                    .setNeutralButton(R.string.OK, null).show();
                        }
                    }
                }
            });
        }
    }

    /**
     * The index must fall inside the report reasons array, which holds when it comes from the
     * dialog built on the same array; the chosen label text is what gets sent.
     */
    public void reportUser(int index) {
        if (getMatchUser() != null) {
            AppLoadUtil.getInstance().showProgressDialog(getString(R.string.loading));
            String[] array = getResources().getStringArray(R.array.items_chat_report_reasons);
            String reason = array[index];
            ReportChatRequest request = new ReportChatRequest(getMatchUser().getUserId(), reason, 1, ChatScreen.this);
            getSpiceManager().execute(request, new RequestListener<BasicStatusResponse>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    if (!isFinishing()) {
                        AppLoadUtil.getInstance().hideProgressDialog();
                        new AlertDialog.Builder(ChatScreen.this)
                                .setMessage(R.string.ReportError)
                                .setNeutralButton(R.string.OK, null).show();
                    }
                }

                @Override
                public void onRequestSuccess(BasicStatusResponse statusResponse) {
                    if (!isFinishing()) {
                        AppLoadUtil.getInstance().hideProgressDialog();
                        // Success only confirms with a dialog that cannot be cancelled; unlike
                        // block and uncrush, the screen stays open.
                        if (statusResponse != null && "ok".equals(statusResponse.getStatus())) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ChatScreen.this);
                            builder.setMessage(String.format(getString(R.string.ReportResponse), getMatchUser().getUserDisplayName()))
                                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            AlertDialog dialog = builder.create();
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
                            dialog.setIcon(android.R.drawable.ic_dialog_alert);
                            dialog.show();
                        } else {
                            new AlertDialog.Builder(ChatScreen.this)
                                    .setMessage(R.string.ReportError)
                                    .setNeutralButton(R.string.OK, null).show();
                        }
                    }
                }
            });
        }
    }


    /////////////////////////////////// STATE MANAGER //////////////////////////////////////////////

    @Override
    public void onBackPressed() {
        // A non-empty input is stored as the draft for this match, and an empty one removes the
        // stored entry, so addInputListener restores only text the user left behind.
        if (chatBox != null && chatBox.getChatInput() != null
                && chatBox.getChatInput().getText().toString().length() > 0) {
            SettingManager.getInstance().setUnSendMessage(matchUser.getMatchId(), new UnSendMessage(matchUser.getMatchId(),
                    chatBox.getChatInput().getText().toString()));
        } else {
            SettingManager.getInstance().removeEntry(matchUser.getMatchId());
        }
        // Returns to the main activity with REORDER_TO_FRONT, which brings an existing instance
        // forward instead of stacking a new one, then finishes this screen.
        Intent intent = new Intent(this, MainVelroTorActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops every request this screen may have started so their callbacks no longer arrive,
        // then undoes the bus registration, the audio task and the channel subscription from
        // creation.
        AppRequestManager.getInstance().stopTask(getMessagesRequest);
        AppRequestManager.getInstance().stopTask(getPaidMessagesRequest);
        AppRequestManager.getInstance().stopTask(sendMessageRequest);
        AppRequestManager.getInstance().stopTask(sendPaidMessageRequest);
        AppBusProvider.getInstance().unregisterBus(busListener);
        // Clears the files in the app's main directory when the screen is destroyed.
        FileUtils.deleteFilesInDir(AppConfig.getMainDirectory());
        AppTasksWrapper.getInstance().closeExecutedTask(chatAudioFileToBase64);
        PusherServices.getInstance().unSubscribeToMatchChannel();
    }


    /////////////////////////////////// SOCKET LISTENER ///////////////////////////////////////////

    public class BusListener extends AppBusListener {

        /**
         * Messages for other matches are ignored, but a read receipt for this match goes out for
         * every message event while a match is set.
         */
        @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
        public void getMessage(@NonNull Message event) {
            if (getMatchUser() != null) {
                if (event.getMatchId().equals(getMatchUser().getMatchId())) {
                    addInsertMessage(event);
                }
                PusherServices.getInstance().sendLastRead(getMatchUser().getMatchId());
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
        public void getMessage(@NonNull PusherTriggerTyping event) {
            // The typing row is only shown once the list has content; it reuses one id so a start
            // event adds it at the front or updates it where it is, and a stop event removes
            // exactly that entry.
            if (messages != null && !messages.isEmpty()) {
                Message typingMessage = new Message();
                typingMessage.setSend(true);
                typingMessage.setMessageId("06-12-89"); // fixed id so the typing indicator can be removed again
                typingMessage.setUserId(getMatchUser().getUserId());
                typingMessage.setUserDisplayName(getMatchUser().getUserDisplayName());
                typingMessage.setUserProfilePicUrl(getMatchUser().getUserProfilePicUrl());
                typingMessage.setMatchId(getMatchUser().getMatchId());
                typingMessage.setType(AppMessageType.MESSAGE_TYPING.getType());
                typingMessage.setCreatedAt(new Date());
                if (event.isTyping()) {
                    add(messages, 0, typingMessage.getMessageId(), typingMessage);
                } else {
                    messages.remove(typingMessage.getMessageId());
                }
                if (adapter != null) {
                    adapter.updateList(messages);
                }
            }
        }

        /**
         * Read receipts from the other side refresh the read marker in the adapter once the list
         * exists.
         */
        @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
        public void getMessage(@NonNull PusherLastRead event) {
            if (adapter != null) {
                adapter.updateLastReadMessage();
            }
        }
    }
}
