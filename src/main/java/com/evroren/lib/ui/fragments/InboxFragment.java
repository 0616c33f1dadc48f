/*
 * Shows the user's matches as a paged list that loads pages of 20 through the host activity's
 * spice manager and lets the user open a chat from any row. The initial load, scrolling to the
 * bottom, pull-to-refresh and the reload broadcast all send a MatchesRequest answered by one
 * shared CrushesListener, which appends each page to crushes and advances pageCrush. Shared flags
 * (isLoading, loadingMore, noMoreItems, shouldRefresh, startingChat) stop requests from
 * overlapping and decide whether a response builds a new adapter or updates the current one. Push
 * broadcasts and bus events move the affected conversation to the top without reloading. The "say
 * shalom" button fetches a lovers list and either opens LoversList or shows a dialog when the list
 * is empty.
 */
package com.evroren.lib.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evroren.lib.BaseFragment;
import com.evroren.lib.adapters.CrushesAdapter;
import com.evroren.lib.manager.PersistentData;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.model.user.CrushResponse;
import com.evroren.lib.model.user.FeedResponse;
import com.evroren.lib.model.user.FeedUser;
import com.evroren.lib.net.LoverListRequest;
import com.evroren.lib.net.MatchesRequest;
import com.evroren.lib.ui.LoversList;
import com.evroren.lib.ui.MainVelroTorActivity;
import com.evroren.lib.ui.chat.ChatScreen;
import com.evroren.lib.ui.views.JTextView;
import com.evroren.lib.utils.AppUtils;
import com.evroren.lib.utils.Log;
import com.evroren.lib.utils.bus.AppBusListener;
import com.evroren.lib.utils.bus.AppBusProvider;
import com.velrotor.ui.R;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InboxFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    public static final int CRUSHES = 0;
    public static final int PAID_CRUSHES = 1;
    public static int typeCrush;
    private ArrayList<MatchUser> crushes;
    private ListView crushListView;
    private CrushesAdapter crushAdapter;
    private CrushesListener crushesRequestListener;
    private View crushesFooterView;

    private Button btnSayShalom;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private JTextView textNoData;
    private LinearLayout load_view;

    /**
     * Index of the next page to request; advanced after each successful response and reset to 0 by
     * the refresh paths.
     */
    private int pageCrush = 0;
    private int itemsPerPage = 20;

    /**
     * isLoading is true while a match request is outstanding and blocks a second one; loadingMore
     * is set by the scroll handler and cleared when a page arrives.
     */
    private boolean loadingMore, isLoading;
    /**
     * Set when a response is not "ok" or has an empty payload, so scrolling stops asking for pages
     * until a refresh resets it.
     */
    private boolean noMoreItems;
    /**
     * Makes the next successful response build a fresh adapter instead of updating the existing
     * one.
     */
    private boolean shouldRefresh;
    private boolean isRegister;
    /**
     * Set when a row opens a chat, so further taps and scroll paging are ignored until
     * onActivityCreated or onResume clears it.
     */
    private boolean startingChat;

    private MainVelroTorActivity activity;
    private BusListener busListener;

    /**
     * Static handoff of the fetched lovers to the LoversList activity, which is started right
     * after this is assigned.
     */
    public static List<FeedUser> lovers;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainVelroTorActivity or this cast throws; the stored reference must
        // be set here because registerReceiver in onCreate skips registration while it is null.
        this.activity = (MainVelroTorActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // The receiver is registered on the activity here and unregistered in onDestroy, so it
        // outlives any single view of this fragment.
        registerReceiver();
        busListener = new BusListener();
        AppBusProvider.getInstance().registerBus(busListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crushes, container, false);
        // setupItems creates the list view, the crushes list and crushesRequestListener, so it
        // must run before the click and scroll listeners are attached and before onActivityCreated
        // sends its request.
        setupItems(view, inflater);
        listViewCrushClickAction();
        listViewCrushScrollAction();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        startingChat = false;
        pageCrush = 0;
        // Marking the load as in progress before executing stops the scroll handler and the
        // refresh paths from starting a parallel request for the same page.
        isLoading = true;
        showLoad();
        // Drops cached CrushResponse data so the request returns fresh data rather than a cached
        // page.
        activity.getSpiceManager().removeDataFromCache(CrushResponse.class);
        activity.getSpiceManager().execute(new MatchesRequest(pageCrush, itemsPerPage, activity), crushesRequestListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        startingChat = false;
        // Applies what the chat screen left in SettingManager (uncrush, block, latest text) to the
        // list that is already loaded.
        recheckCrushList();
        if (LoversList.shalomsWasSend) {
            // The flag is cleared before refreshing so a shalom sent from LoversList triggers only
            // one reload.
            LoversList.shalomsWasSend = false;
            refreshCrush();
        }
    }

    @SuppressLint("InflateParams")
    private void setupItems(View view, LayoutInflater inflater) {
        ImageView iv_new_menu_scroll = (ImageView) view.findViewById(R.id.iv_new_menu_scroll);
        iv_new_menu_scroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the host activity to switch to content index 0, the same action the no-data
                // dialog's positive button takes.
                activity.changeContentData(0);
            }
        });
        textNoData = (JTextView) view.findViewById(R.id.text_crushes_nodata);
        crushListView = (ListView) view.findViewById(R.id.list_crushes);
        // The footer is inflated without a parent and added as a non-selectable footer; it is
        // shown while a further page loads and hidden when one arrives.
        crushesFooterView = inflater.inflate(R.layout.listview_footer_loadmore, null, false);
        crushListView.addFooterView(crushesFooterView, null, false);
        crushesRequestListener = new CrushesListener();
        load_view = (LinearLayout) view.findViewById(R.id.load_view);

        btnSayShalom = (Button) view.findViewById(R.id.btn_say_shalom);
        btnSayShalom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateNetwork()) {
                    // The lovers response is handled by a new LoversListener, which opens
                    // LoversList or shows noDataDialog.
                    activity.getSpiceManager().removeDataFromCache(CrushResponse.class);
                    activity.getSpiceManager().execute(new LoverListRequest(0, 20, activity), new LoversListener());
                }
            }
        });
        // A new empty list is created each time the view is built, so earlier rows are not carried
        // into the new view.
        crushes = new ArrayList<MatchUser>();
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.lovers_list_shalomcontainer,
                R.color.lovers_list_shalomcontainer,
                R.color.lovers_list_shalomcontainer,
                R.color.lovers_list_shalomcontainer);
    }

    private void listViewCrushClickAction() {

        this.crushListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View v, final int position, long id) {
                // Row positions index crushes directly because the list has no header views and
                // the footer is not selectable.
                if (!startingChat && validateNetwork()) {
                    MatchUser user = crushes.get(position);
                    ChatScreen.openScreen(getActivity(), user, false);
                    startingChat = true;

                    // Paid conversations are remembered as the current shalom user and the others
                    // as the current crush user; recheckCrushList and BusListener later compare
                    // incoming data against these.
                    if (user.isPaid()) {
                        SettingManager.getInstance().setCurrentShalomUser(user);
                    } else {
                        SettingManager.getInstance().setCurrentCrushUser(user);
                    }

                    // Cancels the notification whose id SettingManager stored, since the user is
                    // now opening a conversation.
                    NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                       notificationManager.cancel(SettingManager.getInstance().loadNotificationId());
                    }

                    // Clearing the loading flags and removing the footer ends any load-more state
                    // while the chat is open, so a later refresh or scroll can send a new request.
                    isLoading = false;
                    loadingMore = false;
                    crushListView.removeFooterView(crushesFooterView);
                }
            }
        });
    }

    private void listViewCrushScrollAction() {

        this.crushListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                // Paging and swipe toggling only apply once rows exist and no chat is being
                // opened.
                if (crushes != null && crushes.size() > 0 && !startingChat) {
                    final int lastItem = firstVisibleItem + visibleItemCount;
                    // Pull-to-refresh is enabled only when the first row is at the top, so a
                    // downward scroll inside the list is not taken as a refresh gesture.
                    if (firstVisibleItem == 0) {
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setEnabled(true);
                        }
                    } else {
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setEnabled(false);
                        }
                    }
                    // totalItemCount includes the footer, so with 20 rows plus the footer it is
                    // 21; when firstVisibleItem is 14 and visibleItemCount is 7, lastItem is 21,
                    // which equals the total and is at least 20, so the next page is requested.
                    // With only 5 rows lastItem is at most 6 and no page is requested.
                    if (lastItem == totalItemCount) {
                        if (!loadingMore && lastItem >= itemsPerPage) {
                            loadingMore = true;
                            if (!isLoading && !noMoreItems) {
                                isLoading = true;
                                noMoreItems = false;
                                crushesFooterView.setVisibility(View.VISIBLE);
                                activity.getSpiceManager().removeDataFromCache(CrushResponse.class);
                                activity.getSpiceManager().execute(new MatchesRequest(pageCrush, itemsPerPage, activity), crushesRequestListener);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Starts over from page 0: the list is emptied and hidden behind the loader until
     * CrushesListener rebuilds the adapter.
     */
    public void refreshCrush() {
        Log.i("Refresh Crush");
        pageCrush = 0;
        noMoreItems = false;
        if (crushes != null) {
            crushes.clear();
        }
        shouldRefresh = true;
        crushListView.setVisibility(View.INVISIBLE);
        showLoad();
        executeRefreshRequest();
    }

    @SuppressWarnings("unchecked")
    private void executeRefreshRequest(){
        // When a request is already in flight no second one is sent; shouldRefresh stays true, so
        // the pending response still builds a new adapter.
        if (!isLoading) {
            isLoading = true;
            activity.getSpiceManager().removeDataFromCache(CrushResponse.class);
            activity.getSpiceManager().execute(new MatchesRequest(pageCrush, itemsPerPage, activity), crushesRequestListener);
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Same reset as refreshCrush, but it shows the empty-state text instead of the loader and
     * never touches the swipe spinner.
     */
    public void refreshBothTypeCrushes() {
        pageCrush = 0;
        noMoreItems = false;

        if (crushes != null) {
            crushes.clear();
        }

        shouldRefresh = true;
        showNoData();

        if (!isLoading) {
            isLoading = true;
            activity.getSpiceManager().removeDataFromCache(CrushResponse.class);
            activity.getSpiceManager().execute(new MatchesRequest(pageCrush, itemsPerPage, activity), crushesRequestListener);
        }
    }

    private void registerReceiver() {
        // Registration depends on activity having been set in onAttach; isRegister records it so
        // unregisterReceiver acts only once.
        if (crushFragmentReceiver != null && activity != null) {
            final IntentFilter filter = new IntentFilter("reloadCrushList");
            activity.registerReceiver(crushFragmentReceiver, filter);
            isRegister = true;
        }
    }

    private void unregisterReceiver() {
        if (isRegister && crushFragmentReceiver != null && activity != null) {
            activity.unregisterReceiver(crushFragmentReceiver);
            isRegister = false;
        }
    }

    /**
     * Only runs its updates when rows exist; otherwise it shows the empty-state text.
     */
    private void recheckCrushList() {
        if (crushes != null && crushes.size() > 0) {
            MatchUser selectedUser = SettingManager.getInstance().getCurrentCrushUser();
            if (selectedUser != null && SettingManager.getInstance().getUserWasUncrush()) {
                // Rows whose id matches the selected user, ignoring case, are removed, and the
                // uncrush flag is cleared so the removal is applied once.
                for (int index = 0; index < crushes.size(); index++) {
                    MatchUser tempUser = crushes.get(index);
                    if (tempUser != null && tempUser.getUserId().equalsIgnoreCase(selectedUser.getUserId())) {
                        crushes.remove(tempUser);
                    }
                }
                SettingManager.getInstance().setUserWasUncrush(false);
            }

            if (selectedUser != null && SettingManager.getInstance().getUserWasBlock()) {
                for (int index = 0; index < crushes.size(); index++) {
                    MatchUser tempUser = crushes.get(index);
                    if (tempUser != null && tempUser.getUserId().equalsIgnoreCase(selectedUser.getUserId())) {
                        crushes.remove(tempUser);
                    }
                }
                SettingManager.getInstance().setUserWasBlock(false);
            }

            // The conversation the user just left moves to the top carrying its latest text, and
            // its unread flag is then cleared because it was just viewed.
            if (selectedUser != null) {
                moveUnreadConversationUp(selectedUser);
            }

            if (selectedUser != null) {
                for (MatchUser fromList : crushes) {
                    if (fromList != null && fromList.getUserId().equalsIgnoreCase(selectedUser.getUserId())) {
                        fromList.setUnreadMessagesFlag(false);
                    }
                }
            }

            if (crushAdapter != null) {
                crushAdapter.updateList(crushes);
            }
            // Clearing the current crush user stops the next onResume from applying the same
            // changes again.
            SettingManager.getInstance().setCurrentCrushUser(null);

            if (crushes != null && crushes.size() == 0) {
                if (crushAdapter != null) {
                    crushAdapter.updateList(crushes);
                }
            }

            // Scrolls back to the top, where the moved conversation now sits.
            crushListView.setSelectionAfterHeaderView();

            if (crushes.isEmpty()) {
                showNoData();
            } else {
                hideNoData();
            }
        } else {
            showNoData();
        }
    }

    /**
     * Moves the first row matching the selected user's id to index 0 after copying its last text;
     * for example [A, B, C] with C selected becomes [C, A, B]. Nothing changes when no row
     * matches.
     */
    private synchronized void moveUnreadConversationUp(MatchUser selectedUser) {
        for (int index = 0; index < crushes.size(); index++) {
            MatchUser tempUser = crushes.get(index);
            if (tempUser != null && tempUser.getUserId().equalsIgnoreCase(selectedUser.getUserId())) {
                tempUser.setLastText(selectedUser.getLastText());
                crushes.remove(tempUser);
                crushes.add(0, tempUser);
                break;
            }
        }
    }

    /**
     * Stops at the first row with an unread flag, sets the global new-messages flag and updates
     * the activity's right action button with -1; it never clears the flag itself.
     */
    private void checkHasNewMessages() {
        if (crushes != null) {
            for (int index = 0; index < crushes.size(); index++) {
                MatchUser tempUser = crushes.get(index);
                if (tempUser != null && tempUser.isUnreadMessagesFlag()) {
                    SettingManager.getInstance().setHasNewMessages(true);
                    if (getActivity() != null) {
                        ((MainVelroTorActivity) getActivity()).changeRightActionButton(-1);
                    }
                    break;
                }
            }
        }
    }

    private void showLoad() {
        // Visibility changes only when the view is in the opposite state, so repeated calls do
        // nothing.
        if (load_view != null && load_view.getVisibility() == View.GONE) {
            load_view.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoad() {
        if (load_view != null && load_view.getVisibility() == View.VISIBLE) {
            load_view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is stopped at once and progress is shown through load_view instead;
        // the reload runs 100 ms later on the current thread's looper and only when the network
        // check passes.
        mSwipeRefreshLayout.setRefreshing(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (validateNetwork()) {
                    showLoad();
                    refreshCrush();
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        }, 100);
    }

    /**
     * Shared by the initial load, scroll paging and every refresh path, so its handling of the
     * flags decides when the next request may start.
     */
    public class CrushesListener implements RequestListener<CrushResponse> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Callbacks can arrive after the fragment is detached; the isAdded check keeps them
            // from touching views or resources that are no longer there.
            if (isAdded()) {
                mSwipeRefreshLayout.setRefreshing(false);
                isLoading = false;
                hideLoad();
                showNoData();
            }
        }

        @Override
        public void onRequestSuccess(CrushResponse crushResponse) {
            if (isAdded()) {
                isLoading = false;
                // The unread crushes map is emptied on every successful response, including pages
                // after the first.
                PersistentData.getInstance().unreadCrushesList.clear();
                // A response that is not "ok", or whose payload is null or empty, is treated as
                // the end of the data; otherwise the page is appended to what is already loaded.
                if (crushResponse != null && crushResponse.getStatus().equals("ok")
                        && crushResponse.getPayload() != null && !crushResponse.getPayload().isEmpty()) {
                    if (crushes == null) {
                        crushes = new ArrayList<MatchUser>();
                    }
                    crushes.addAll(crushResponse.getPayload());
                    crushesFooterView.setVisibility(View.GONE);
                } else {
                    noMoreItems = true;
                }
                // The first page or a refresh builds a new adapter, and later pages update the
                // existing one; for example a refresh sets pageCrush to 0 and shouldRefresh to
                // true, so its response creates an adapter, and the next page's response only
                // calls updateList.
                if (crushListView.getAdapter() == null || shouldRefresh || pageCrush == 0) {
                    crushAdapter = new CrushesAdapter(crushes, activity);
                    crushListView.setAdapter(crushAdapter);
                } else {
                    if (crushAdapter != null) {
                        crushAdapter.updateList(crushes);
                    }
                }
                loadingMore = false;
                shouldRefresh = false;
                // pageCrush advances after every successful response, even an empty one.
                pageCrush++;
                mSwipeRefreshLayout.setRefreshing(false);
                checkHasNewMessages();
                hideLoad();

                if (crushes != null && !crushes.isEmpty()) {
                    hideNoData();
                } else {
                    showNoData();
                }
            }
        }
    }

    /**
     * The list and the empty-state text are shown one at a time; showNoData and hideNoData swap
     * them.
     */
    private void showNoData() {
        crushListView.setVisibility(View.GONE);
        textNoData.setText(getResources().getString(R.string.NoDataCrushes));
        textNoData.setVisibility(View.VISIBLE);
    }

    private void hideNoData() {
        textNoData.setVisibility(View.GONE);
        crushListView.setVisibility(View.VISIBLE);
    }

    /**
     * Static so callers can show it without an instance; the dialog cannot be cancelled by a touch
     * outside or the back key, so only its two buttons close it.
     */
    public static void noDataDialog(final MainVelroTorActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.NoLovesTitle));
        builder.setMessage(activity.getString(R.string.NoLovesDesc));
        builder.setPositiveButton(activity.getString(R.string.GotoScroll), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The positive button closes the menu when one exists, then switches the activity
                // to content index 0.
                if (MainVelroTorActivity.menu != null) {
                    MainVelroTorActivity.menu.toggle();
                }
                activity.changeContentData(0);
            }
        });
        builder.setNegativeButton(activity.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();
    }

    /**
     * Handles the "reloadCrushList" broadcast by picking the most recent entry from the shalom or
     * crush unread map, chosen from the intent extras, and applying the pushed text to the
     * matching row.
     */
    public BroadcastReceiver crushFragmentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = AppUtils.getInstance().getMessageFromPush(intent.getStringExtra("alert"));
            Map.Entry<String, String> lastEntry;
            if (AppUtils.getInstance().isTypeNewPaidMessage(intent.getExtras())) {
                lastEntry = PersistentData.getInstance().unreadShalomsList.getRecent();
            } else {
                lastEntry = PersistentData.getInstance().unreadCrushesList.getRecent();
            }

            boolean isNewMessageReceived = false;
            // Any missing piece (no recent entry, no message text or no list) skips the in-place
            // update and falls through to a full refresh.
            if (lastEntry != null && msg != null && crushes != null) {
                String idCrush = lastEntry.getKey();
                for (MatchUser tempCrush : crushes) {
                    if (tempCrush.getUserId().equalsIgnoreCase(idCrush)) {
                        tempCrush.setUnreadMessagesFlag(true);
                        tempCrush.setLastText(msg);
                        // The row moves to the top; the break right after the removal ends the
                        // for-each before it reads the changed list again, which would otherwise
                        // throw ConcurrentModificationException.
                        crushes.remove(crushes.indexOf(tempCrush));
                        crushes.add(0, tempCrush);
                        isNewMessageReceived = true;
                        break;
                    }
                }
            }

            if (isNewMessageReceived) {
                // force update listview
                if (crushAdapter != null) {
                    crushAdapter.updateList(crushes);
                }
            } else {
                // When no loaded row matches the pushed id, the list is reloaded from page 0.
                refreshCrush();
            }
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters both the bus listener and the receiver that onCreate registered.
        AppBusProvider.getInstance().unregisterBus(busListener);
        unregisterReceiver();
    }

    /**
     * MAIN_ORDERED delivers each event queued on the main thread, so the list changes here run on
     * the same thread as the adapter and the other handlers.
     */
    public class BusListener extends AppBusListener {

        @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
        public void getMessage(@NonNull MatchUser user) {

            // The id match here is case-sensitive, unlike the equalsIgnoreCase checks elsewhere in
            // the fragment.
            int idx = -1;
            for (int i = 0; i < crushes.size(); i++) {
                if (crushes.get(i).getUserId().equals(user.getUserId())) {
                    idx = i;
                    break;
                }
            }

            // An existing row is replaced by the incoming user object at index 0; if that user is
            // the conversation currently open, the stored current user is updated instead of
            // recording an unread message.
            if (idx != -1) {
                crushes.remove(idx);
                crushes.add(0, user);
                if (user.isPaid()) {
                    if (SettingManager.getInstance().getCurrentShalomUser() != null &&
                            user.getUserId().equals(SettingManager.getInstance().getCurrentShalomUser().getUserId())) {
                        SettingManager.getInstance().setCurrentShalomUser(user);
                    } else {
                        PersistentData.getInstance().unreadShalomsList.addNewMessageCrushIdList(user.getUserId(), user.getLastText());
                    }
                } else {
                    if (SettingManager.getInstance().getCurrentCrushUser() != null &&
                            user.getUserId().equals(SettingManager.getInstance().getCurrentCrushUser().getUserId())) {
                        SettingManager.getInstance().setCurrentCrushUser(user);
                    } else {
                        PersistentData.getInstance().unreadCrushesList.addNewMessageCrushIdList(user.getUserId(), user.getLastText());
                    }
                }
            } else {
                // A user not yet in the list is inserted at the top and always recorded in the
                // unread map for its type, paid or not.
                crushes.add(0, user);
                if (user.isPaid()) {
                    PersistentData.getInstance().unreadShalomsList.addNewMessageCrushIdList(user.getUserId(), user.getLastText());
                } else {
                    PersistentData.getInstance().unreadCrushesList.addNewMessageCrushIdList(user.getUserId(), user.getLastText());
                }
            }

            if (crushAdapter != null) {
                crushAdapter.updateList(crushes);
            }
            // May raise the new-messages indicator, since the incoming user can carry an unread
            // flag.
            checkHasNewMessages();
        }
    }

    /**
     * Handles the lovers request sent by the "say shalom" button.
     */
    public class LoversListener implements RequestListener<FeedResponse> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            if (isAdded()) {
                spiceException.printStackTrace();
                // isLoading is the same flag the match requests use, so this callback clears it
                // whatever state the match paging is in.
                isLoading = false;
                btnSayShalom.setClickable(true);
            }
        }

        @Override
        public void onRequestSuccess(FeedResponse response) {
            if (isAdded()) {
                isLoading = false;
                btnSayShalom.setClickable(true);
                if (response != null) {
                    if (response.getStatus().equals("ok")) {
                        if (response.getPayload() != null) {

                            // The payload is copied into a new list; an empty list shows the
                            // dialog and returns before hideLoad, while a non-empty one is handed
                            // to LoversList through the static field and the activity is started
                            // with a slide-left exit animation.
                            List<FeedUser> loversTmp = new ArrayList<FeedUser>(response.getPayload());
                            if (loversTmp.size() == 0) {
                                InboxFragment.noDataDialog((MainVelroTorActivity) getActivity());
                                return;
                            } else {
                                InboxFragment.lovers = loversTmp;
                                Intent i = new Intent(activity, LoversList.class);
                                startActivity(i);
                                activity.overridePendingTransition(0, R.anim.activity_slide_left);
                            }
                        } else {
                            // A null payload also shows the dialog, but here execution continues
                            // to hideLoad.
                            InboxFragment.noDataDialog((MainVelroTorActivity) getActivity());
						}
                    }
                }
                hideLoad();
            }
        }
    }
}
