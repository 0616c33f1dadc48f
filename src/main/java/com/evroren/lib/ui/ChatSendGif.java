/*
 * Runs a screen where the user searches Giphy, pages through the results in a grid, previews one
 * GIF and sends it as a chat GIF message. openScreen stores the match user and send callback in
 * static fields and starts the activity, and onCreate reads them back. onCreate wires the views
 * and requests the first page. Scrolling toward the end requests further pages, while a new search
 * resets the page counter, empties the adapter and cancels any pending request. Tapping a cell
 * records the GIF and opens a preview, and the send button builds a Message from that GIF, hands
 * it to the callback and finishes.
 */
package com.evroren.lib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.evroren.lib.BaseActivity;
import com.evroren.lib.model.chat.Message;
import com.evroren.lib.model.chat.MessageMetadata;
import com.evroren.lib.model.chat.MessageThumbnail;
import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.net.giphy.GiphyGetRequest;
import com.evroren.lib.net.giphy.GiphyGetResponse;
import com.evroren.lib.net.giphy.GiphyModel;
import com.evroren.lib.services.analitycs.AnalyticsTrackers;
import com.evroren.lib.ui.chat.common.IOnSendActions;
import com.evroren.lib.ui.chat.util.type.AppMessageType;
import com.evroren.lib.ui.views.AnimatedLoaderIv;
import com.evroren.lib.ui.views.EndlessScrollListener;
import com.evroren.lib.ui.views.TextWatcherImpl;
import com.evroren.lib.utils.KeyboardUtils;
import com.evroren.lib.utils.connection.AppConnection;
import com.velrotor.ui.R;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatSendGif extends BaseActivity {

    public static final String CHAT_USERNAME_KEY = "chat_username_key";
    /**
     * Page size, also used to compute the request offset: the request for page 2 starts at 20 * 2
     * = 40.
     */
    private final int PER_PAGE_ITEMS = 20;
    private EditText searchTerms;
    private GifsAdapter gifsAdapter;
    private LinearLayout loadProgress;
    private LinearLayout layoutNoData;
    private ImageView ivPreviewGif;
    private ImageView ivClearSearch;
    private ImageView ivClosePreview;
    private AnimatedLoaderIv pbPreviewGifLoader;
    private FrameLayout layoutPreview;
    /**
     * Static because openScreen passes these to the new instance through class fields, not Intent
     * extras; each openScreen call overwrites both.
     */
    private static IOnSendActions onSendActions;
    private static MatchUser matchUser;
    /**
     * Set only by a grid tap; the send button reads its id and fixed-height URL to build the
     * message.
     */
    private GiphyModel lastGiphySelected;
    /**
     * Stays null until performSearch runs, so the onCreate request and scroll requests made before
     * any search pass null as the query.
     */
    private String queryString;
    /**
     * Index of the next page to fetch; requestItems post-increments it and performSearch resets it
     * to 0.
     */
    private int page = 0;

    /**
     * Does nothing when there is no activity or AppConnection reports no connection, so the screen
     * is never opened offline.
     */
    public static void openScreen(@Nullable Activity activity, @Nullable MatchUser matchUser, @Nullable IOnSendActions onSendActions) {
        if (activity == null || !AppConnection.hasConnection(false)) {
            return;
        }

        ChatSendGif.matchUser = matchUser;
        ChatSendGif.onSendActions = onSendActions;
        Intent intent = new Intent(activity, ChatSendGif.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_chat_send_gif);
        // Keeps the soft keyboard hidden on entry so the grid is visible first.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        gifsAdapter = new GifsAdapter();
        loadProgress = (LinearLayout) findViewById(R.id.load_gifs_view);
        layoutNoData = (LinearLayout) findViewById(R.id.gifs_nodata);
        GridView gvGifs = (GridView) findViewById(R.id.gifs_gridview);
        gvGifs.setAdapter(gifsAdapter);
        // Each time the listener reports the list is about to run out, the next page is fetched
        // and appended.
        gvGifs.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onAboutToBeEmpty() {
                requestItems();
            }
        });

        gvGifs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // gifUrl is filled in getView; a cell whose URL is empty ignores taps, so no
                // preview opens for it.
                GifsAdapter.ViewHolder holder = (GifsAdapter.ViewHolder) view.getTag();
                if (holder != null && !TextUtils.isEmpty(holder.gifUrl)) {
                    GiphyModel item = gifsAdapter.getItem(position);
                    lastGiphySelected = item;
                    openPreview(item);
                }
            }
        });

        ImageView ivBack = (ImageView) findViewById(R.id.button_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        searchTerms = (EditText) findViewById(R.id.txtSearchTerms);
        searchTerms.addTextChangedListener(new TextWatcherImpl() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ivClearSearch.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });

        // Only key-down for Enter or Search runs a search and consumes the event; all other keys
        // and key-up return false so normal editing continues.
        searchTerms.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_SEARCH:
                        case KeyEvent.KEYCODE_ENTER:
                            performSearch();
                            return true;
                        default:
                            break;
                    }
                }

                return false;
            }
        });

        Button btnSendGif = (Button) findViewById(R.id.btnSendGif);
        if (matchUser != null) {
            // Fills the button label with the match user's display name; without a user the label
            // from the layout stays.
            btnSendGif.setText(String.format(getString(R.string.SendTo), matchUser.getUserDisplayName()));
        }

        btnSendGif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a GIF-type message stamped with the current time, whose metadata carries
                // the selected GIF's fixed-height URL as thumbnail and its id as remote id; the
                // callback is optional, and the screen closes either way.
                Message gifMessage = new Message();
                gifMessage.setType(AppMessageType.MESSAGE_GIF.getType());
                gifMessage.setCreatedAt(new Date());

                MessageThumbnail thumbnail = new MessageThumbnail();
                thumbnail.setUrl(lastGiphySelected.getFixedHeight().getUrl());
                MessageMetadata metadata = new MessageMetadata();
                metadata.setThumbnail(thumbnail);
                metadata.setRemoteId(lastGiphySelected.getId());

                gifMessage.setMetadata(metadata);

                if (onSendActions != null) {
                    onSendActions.onSendGif(gifMessage);
                }

                ChatSendGif.this.finish();
            }
        });

        layoutPreview = (FrameLayout) findViewById(R.id.layout_preview);
        ivPreviewGif = (ImageView) findViewById(R.id.ivPreviewGif);
        pbPreviewGifLoader = (AnimatedLoaderIv) findViewById(R.id.pbPreviewGifLoader);
        ivClosePreview = (ImageView) findViewById(R.id.ivClosePreview);
        ivClosePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePreview();
            }
        });

        ivClearSearch = (ImageView) findViewById(R.id.ivClearSearch);
        ivClearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearch();
            }
        });

        showLoading();
        requestItems();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Cancels image loads still grouped under this activity, both grid cells and the preview,
        // so their callbacks do not touch views after the screen stops.
        Ion.getDefault(this).cancelAll(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    /**
     * Shows the overlay with its loader, then loads the fixed-height rendition; the completion
     * callback runs on success and on error, so the loader is hidden in both cases.
     */
    private void openPreview(GiphyModel giphy) {
        layoutPreview.setVisibility(View.VISIBLE);
        pbPreviewGifLoader.setVisibility(View.VISIBLE);
        Ion.with(ivPreviewGif).load(giphy.getFixedHeight().getUrl()).setCallback(new FutureCallback<ImageView>() {
            @Override
            public void onCompleted(Exception e, ImageView result) {
                pbPreviewGifLoader.setVisibility(View.GONE);
            }
        });
    }

    private void closePreview() {
        layoutPreview.setVisibility(View.GONE);
        // Resets the preview to the placeholder so the next preview does not briefly show the
        // previous GIF while it loads.
        ivPreviewGif.setImageResource(R.drawable.empty_giphy);
    }

    /**
     * Reads the query, resets paging and empties the grid before requesting, then cancels any
     * pending request under the same key so a page for the old query is not appended to the new
     * results.
     */
    private void performSearch() {
        KeyboardUtils.hideSoftKeyboard(ChatSendGif.this);
        searchTerms.clearFocus();
        queryString = searchTerms.getText().toString();

        page = 0;
        gifsAdapter.clear();

        AnalyticsTrackers.getInstance().gaEvent("chat", "search giphy");

        showLoading();

        getSpiceManager().cancel(GiphyGetRequest.class, GiphyGetRequest.class.getSimpleName());
        requestItems();
    }

    /**
     * Only searches again when a query was active: with "cats" as the query, clearing sets the
     * text to "", and performSearch then stores "" and reloads from page 0.
     */
    private void clearSearch() {
        searchTerms.setText("");

        if (!TextUtils.isEmpty(queryString)) {
            performSearch();
        }
    }

    private void requestItems() {
        // page++ is a post-increment: the first call requests offset 0 and leaves page at 1, the
        // next requests offset 20 and leaves page at 2.
        getSpiceManager().execute(new GiphyGetRequest(PER_PAGE_ITEMS, PER_PAGE_ITEMS * page++, queryString),
                GiphyGetRequest.class.getSimpleName(), -1L, new RequestListener<GiphyGetResponse>() {
                    // Skips UI updates once the activity is finishing; otherwise hides the loader
                    // and shows the no-data view only if nothing was loaded earlier.
                    @Override public void onRequestFailure(SpiceException spiceException) {
                        if (isFinishing()) {
                            return;
                        }

                        hideLoading();
                        shouldShowEmptyResultsMessage();
                    }

                    @Override public void onRequestSuccess(GiphyGetResponse giphyGetResponse) {
                        if (isFinishing()) {
                            return;
                        }

                        hideLoading();
                        // Appends rather than replaces, so each page extends the grid;
                        // performSearch is what empties it.
                        gifsAdapter.addItems(giphyGetResponse.getData());
                        shouldShowEmptyResultsMessage();
                    }
                });
    }

    private void shouldShowEmptyResultsMessage() {
        // Depends only on the adapter's contents, so a failed later page keeps the results already
        // shown.
        layoutNoData.setVisibility(gifsAdapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showLoading() {
        loadProgress.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadProgress.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Suppresses the exit animation when leaving the screen.
        overridePendingTransition(0, 0);
    }

    /**
     * Holds the GIFs in the order pages arrive; positions map directly to list indexes for getItem
     * and clicks.
     */
    private class GifsAdapter extends BaseAdapter {

        private List<GiphyModel> gifs = new ArrayList<>();

        GifsAdapter() {
        }

        void addItems(List<GiphyModel> entries) {
            gifs.addAll(entries);
            notifyDataSetChanged();
        }

        public void clear() {
            gifs.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return gifs.size();
        }

        @Override
        public GiphyModel getItem(int position) {
            return gifs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports the same id, consistent with hasStableIds returning false.
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.cell_send_gif, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            GiphyModel item = getItem(position);
            // The original URL only serves as the tap guard; the cell itself shows the lighter
            // fixed-height rendition.
            holder.gifUrl = item.getOriginal().getUrl();
            // A recycled cell may still show an earlier GIF, so the placeholder and spinner are
            // reset before the new load starts.
            holder.imageView.setImageResource(R.drawable.empty_giphy);
            holder.loadProgress.setVisibility(View.VISIBLE);
            Ion.with(holder.imageView).load(item.getFixedHeight().getUrl()).setCallback(new FutureCallback<ImageView>() {
                @Override
                public void onCompleted(Exception e, ImageView result) {
                    holder.loadProgress.setVisibility(View.GONE);
                }
            });
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Caches the cell's view lookups and is stored as the cell's tag, which the grid click
         * listener reads back.
         */
        private class ViewHolder {

            private ImageView imageView;
            private ProgressBar loadProgress;
            private String gifUrl;

            ViewHolder(View view) {
                loadProgress = (ProgressBar) view.findViewById(R.id.load_progress);
                imageView = (ImageView) view.findViewById(R.id.imageview);
            }
        }
    }
}
