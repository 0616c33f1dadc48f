/*
 * Lets the user pick a song and hand it to a chat as a song message. The screen opens with a grid
 * of featured songs. A search typed into the text field replaces them with paged search results,
 * and clearing the search brings the featured list back. Tapping a grid cell stores the song in
 * lastSongSelected and opens a preview overlay, whose control button plays or stops the track's
 * preview URL through a shared MediaPlayer while holding audio focus. The send button builds a
 * Message from lastSongSelected, passes it to the static IOnSendActions callback set by openScreen
 * and closes the screen, so a song must be selected before sending.
 */
package com.evroren.lib.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import android.widget.Toast;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.evroren.lib.BaseActivity;
import com.evroren.lib.manager.PersistentData;
import com.evroren.lib.model.chat.Message;
import com.evroren.lib.model.chat.MessageMetadata;
import com.evroren.lib.model.chat.MessageThumbnail;
import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.net.giphy.GiphyGetRequest;
import com.evroren.lib.net.spotify.SpotifyFeaturedResponse;
import com.evroren.lib.net.spotify.SpotifyGetFeaturedRequest;
import com.evroren.lib.net.spotify.SpotifyGetSearchRequest;
import com.evroren.lib.net.spotify.SpotifyMetadata;
import com.evroren.lib.net.spotify.SpotifySong;
import com.evroren.lib.net.spotify.SpotifyThumbnail;
import com.evroren.lib.net.spotify.search.SpotifyImages;
import com.evroren.lib.net.spotify.search.SpotifyItems;
import com.evroren.lib.net.spotify.search.SpotifyResponse;
import com.evroren.lib.services.analitycs.AnalyticsTrackers;
import com.evroren.lib.ui.chat.common.IOnSendActions;
import com.evroren.lib.ui.chat.util.type.AppMessageType;
import com.evroren.lib.ui.views.EndlessScrollListener;
import com.evroren.lib.ui.views.JTextView;
import com.evroren.lib.ui.views.TextWatcherImpl;
import com.evroren.lib.utils.KeyboardUtils;
import com.evroren.lib.utils.Log;
import com.evroren.lib.utils.connection.AppConnection;
import com.evroren.lib.utils.image.AppLoadImage;
import com.velrotor.ui.R;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Screen state lives in instance fields, except the recipient and the send callback, which are
 * static so openScreen can hand them over before the activity instance exists.
 */
public class ChatSendSong extends BaseActivity {
    /**
     * Receives the built song message; when it is null, the send button only closes the screen.
     */
    private static IOnSendActions onSendActions;

    public static final String CHAT_USERNAME_KEY = "chat_username_key";
    /**
     * The loading view is shown before each featured or search request and hidden when the request
     * succeeds or fails.
     */
    private LinearLayout loadProgress;
    private LinearLayout layoutNoData;

    /**
     * Index of the next search page to request; performSearch resets it to 0 and it advances each
     * time a page request is built.
     */
    private int page = 0;
    /**
     * Used both as the page size sent with the request and as the offset stride between pages.
     */
    private static final int PER_PAGE_ITEMS = 20;
    /**
     * Query of the search whose results are shown; null or empty while the featured list is shown.
     * It decides whether scrolling loads more pages and whether clearSearch has to restore the
     * featured list.
     */
    private String queryString;

    private EditText searchTerms;
    private ImageView ivClearSearch;
    private SongsAdapter songsAdapter;

    /**
     * Views of the preview overlay, filled by openPreview for the tapped song.
     */
    private FrameLayout layoutPreview;
    private ImageView ivPreviewSong;
    private JTextView txtSongTitle;
    private JTextView txtSongArtist;
    private ImageView ivClosePreview;
    private ImageView ivSongControl;
    private FrameLayout pbPreviewSongLoader;
    /**
     * Set by openPreview and cleared by closePreview; the play/stop control ignores taps while it
     * is false.
     */
    private boolean isPreviewMode = false;

    /**
     * Both stay null until the first play tap, so every abandon call checks them first. Each play
     * builds a new focus listener that replaces the old one, and abandoning always uses the
     * latest.
     */
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener audioFocus;

    /**
     * Static like onSendActions; here it is only used to put the recipient's display name on the
     * send button.
     */
    private static MatchUser matchUser;
    /**
     * Song shown in the preview and sent by the send button; null until a grid cell is tapped.
     */
    private SpotifySong lastSongSelected;

    /**
     * Starts the screen only when an activity is given and AppConnection reports a connection;
     * otherwise nothing happens and the static recipient and callback keep whatever an earlier
     * call set. They are written before startActivity so onCreate can read them.
     */
    public static void openScreen(@Nullable final Activity activity, @Nullable final MatchUser matchUser, @Nullable final IOnSendActions onSendActions) {
        if (activity != null && AppConnection.hasConnection(false)) {
            ChatSendSong.matchUser = matchUser;
            ChatSendSong.onSendActions = onSendActions;
            activity.startActivity(new Intent(activity, ChatSendSong.class));
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_chat_send_song);
        // Keeps the soft keyboard closed when the screen opens, so the grid stays visible until
        // the user taps the search field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The adapter exists before the grid is wired, because the scroll, click and request
        // callbacks all read or fill it.
        songsAdapter = new SongsAdapter();

        loadProgress = (LinearLayout) findViewById(R.id.load_songs_view);
        layoutNoData = (LinearLayout) findViewById(R.id.songs_nodata);

        GridView songsGridView  = (GridView) findViewById(R.id.songs_gridview);
        songsGridView.setAdapter(songsAdapter);
        // Only search results are paged. While the featured list is shown, queryString is empty
        // and reaching the end of the grid loads nothing.
        songsGridView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onAboutToBeEmpty() {
                if (!TextUtils.isEmpty(queryString)) {
                    requestSearchItems();
                }
            }
        });
        songsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                // getItem indexes the adapter's list directly, so position must be within its
                // size; the null check only skips null entries.
                SpotifySong item = songsAdapter.getItem(position);

                if (item != null) {
                    lastSongSelected = item;
                    openPreview(lastSongSelected);
                }
            }
        });

        ImageView ivBack = (ImageView) findViewById(R.id.button_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onBackPressed();
            }
        });

        searchTerms = (EditText) findViewById(R.id.txtSearchTerms);
        searchTerms.addTextChangedListener(new TextWatcherImpl() {
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Show or hide the Clear search icon
                ivClearSearch.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });
        searchTerms.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
                // Reacting only to ACTION_DOWN keeps one press from starting two searches, since
                // the key's ACTION_UP reaches this listener too. Returning true consumes the
                // Search or Enter press.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_ENTER))) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });

        Button btnSendSong = (Button) findViewById(R.id.btnSendSong);

        // Without a recipient, the button keeps the text set in the layout.
        if (matchUser != null) {
            String userName = matchUser.getUserDisplayName();
            btnSendSong.setText(String.format(getString(R.string.SendTo), userName));
        }

        btnSendSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Every field comes from lastSongSelected, set by the grid's item click. For
                // search results, remoteUrl holds the track's preview URL and the thumbnail URL is
                // the first album image, or unset when the album had none.
                Message message = new Message();
                message.setType(AppMessageType.MESSAGE_SONG.getType());
                message.setCreatedAt(new Date());

                MessageThumbnail songMessageThumbnail = new MessageThumbnail();
                songMessageThumbnail.setUrl(lastSongSelected.getThumbnail().getUrl());

                MessageMetadata songMessageMetadata = new MessageMetadata();
                songMessageMetadata.setThumbnail(songMessageThumbnail);
                songMessageMetadata.setRemoteId(lastSongSelected.getRemote_id());
                songMessageMetadata.setRemoteUrl(lastSongSelected.getMetadata().getRemote_url());
                songMessageMetadata.setSongArtist(lastSongSelected.getMetadata().getSong_artist());
                songMessageMetadata.setSongName(lastSongSelected.getMetadata().getSong_name());

                message.setMetadata(songMessageMetadata);

                // The message goes out through the onSendGif callback; the screen finishes whether
                // or not a callback was registered.
                if (onSendActions != null) {
                    onSendActions.onSendGif(message);
                }

                finish();
            }
        });

        layoutPreview = (FrameLayout) findViewById(R.id.layout_preview);
        ivPreviewSong = (ImageView) findViewById(R.id.ivPreviewSong);
        pbPreviewSongLoader = (FrameLayout) findViewById(R.id.pbPreviewSongLoader);
        txtSongArtist = (JTextView) findViewById(R.id.txtSongArtist);
        txtSongTitle = (JTextView) findViewById(R.id.txtSongTitle);

        ivClosePreview = (ImageView) findViewById(R.id.ivClosePreview);
        ivClosePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                closePreview();
            }
        });

        ivSongControl = (ImageView) findViewById(R.id.ivSongControl);
        // Toggles preview playback. A tap while the player reports playing stops it, resets it,
        // restores the play icon and gives up audio focus. Any other tap starts a fresh playback
        // of lastSongSelected.
        ivSongControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (isPreviewMode) {
                    // The player is fetched from PersistentData each time rather than held by the
                    // activity.
                    final MediaPlayer mp = PersistentData.getInstance().getMediaPlayer();
                    if (mp.isPlaying()) {
                        mp.stop();
                        mp.reset();
                        ivSongControl.setImageResource(R.drawable.button_play);
                        if (audioManager != null && audioFocus != null) {
                            audioManager.abandonAudioFocus(audioFocus);
                        }
                    } else {
                        AnalyticsTrackers.getInstance().gaEvent("chat", "plays a song");

                        // Built on each play and stored in audioFocus, so the stop paths and
                        // onStop abandon this same listener.
                        audioFocus = new AudioManager.OnAudioFocusChangeListener() {
                            @Override
                            public void onAudioFocusChange(final int focusChange) {
                                switch (focusChange) {
                                    // Full and transient loss stop the preview. All other focus
                                    // changes, a duck request too, leave playback running.
                                    case AudioManager.AUDIOFOCUS_LOSS:
                                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                                        final MediaPlayer mp = PersistentData.getInstance().getMediaPlayer();
                                        if (mp.isPlaying()) {
                                            mp.stop();
                                            mp.reset();
                                            ivSongControl.setImageResource(R.drawable.button_play);
                                        }
                                        break;
                                }
                            }
                        };

                        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        // Focus is requested for the music stream as a full, non-transient gain.
                        audioManager.requestAudioFocus(audioFocus, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                        // The icon switches to stop at once, before the player has prepared.
                        ivSongControl.setImageResource(R.drawable.button_stop);

                        try {
                            // The URL is the track's preview URL, copied into remote_url when the
                            // search results were mapped. A tap while the preview is still
                            // preparing comes here too, so the player is reset before its source
                            // is set.
                            mp.reset();
                            mp.setDataSource(lastSongSelected.getMetadata().getRemote_url());
                            // Preparation runs asynchronously and playback begins in the prepared
                            // listener below. An IOException from setDataSource shows a toast, and
                            // the listeners are still attached afterwards.
                            mp.prepareAsync();
                        } catch (IOException e) {
                            Toast.makeText(ChatSendSong.this, "Could not play song. Try again", Toast.LENGTH_SHORT).show();
                            Log.d("Could not play song...");
                        }

                        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer player) {
                                // Sends the music service pause command so another music app
                                // pauses before the preview starts.
                                ChatSendSong.this.sendBroadcast(new Intent("com.android.music.musicservicecommand.pause"));
                                player.start();
                            }
                        });

                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                // After playback finishes on its own, the player is reset and
                                // audio focus is given up.
                                mediaPlayer.reset();

                                if (audioManager != null && audioFocus != null) {
                                    audioManager.abandonAudioFocus(audioFocus);
                                }
                            }
                        });
                    }
                }
            }
        });

        // The clear icon starts hidden or shown by the layout; the text watcher above toggles it
        // as the text changes.
        ivClearSearch = (ImageView) findViewById(R.id.ivClearSearch);
        ivClearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Clear the search text
                clearSearch();
            }
        });

        // Show the title on a single line
        JTextView mainVelrotorTitle = (JTextView) findViewById(R.id.main_velrotor_title);
        mainVelrotorTitle.setText(mainVelrotorTitle.getText().toString().replace("\n", " "));

        // Show loading
        showLoading();

        // Request the featured items
        requestFeaturedItems();
    }

    /**
     * Leaving the screen stops preview playback through resetMediaPlayer and releases audio focus
     * if any was requested.
     */
    @Override
    protected void onStop() {
        super.onStop();
        resetMediaPlayer();

        if (audioManager != null && audioFocus != null) {
            audioManager.abandonAudioFocus(audioFocus);
        }
    }

    /**
     * Shows the overlay for the tapped song and enables the play control. The spinner stays up
     * until Glide reports that the thumbnail loaded or failed; returning false from both callbacks
     * lets Glide still set the image on the view.
     */
    private void openPreview(SpotifySong spotifySong) {
        isPreviewMode = true;
        layoutPreview.setVisibility(View.VISIBLE);
        pbPreviewSongLoader.setVisibility(View.VISIBLE);
        // The icon starts at play because nothing for this song is playing yet.
        ivSongControl.setImageResource(R.drawable.button_play);

        // Clean the image
        ivPreviewSong.setImageResource(R.drawable.empty_giphy);

        AppLoadImage.getInstance().loadImage(spotifySong.getThumbnail().getUrl(), ivPreviewSong, false, new RequestListener() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                pbPreviewSongLoader.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                pbPreviewSongLoader.setVisibility(View.GONE);
                return false;
            }
        });
        txtSongTitle.setText(spotifySong.getMetadata().getSong_name());
        txtSongArtist.setText(spotifySong.getMetadata().getSong_artist());
    }

    /**
     * Hiding the overlay also turns the play control off and resets the player through
     * resetMediaPlayer.
     */
    private void closePreview() {
        isPreviewMode = false;
        layoutPreview.setVisibility(View.GONE);
        resetMediaPlayer();
    }

    // MARK - Search
    private void performSearch() {
        // Hides the keyboard and drops focus so the grid is fully visible for the results.
        KeyboardUtils.hideSoftKeyboard(this);
        searchTerms.clearFocus();

        // A new search always starts at page 0
        queryString = searchTerms.getText().toString();
        page = 0;
        // Old rows are dropped before the request, so the grid and the empty-state check reflect
        // only the new query.
        songsAdapter.clear();

        // The analytics event is sent for every search submitted, including an empty query.
        AnalyticsTrackers.getInstance().gaEvent("chat", "search song");

        // Show loading
        showLoading();

        // Request the items
        getSpiceManager().cancel(GiphyGetRequest.class, GiphyGetRequest.class.getSimpleName());
        requestSearchItems();
    }

    /**
     * Requests one page for queryString and appends the mapped songs. page has already advanced
     * when either callback runs, so the next call asks for the following offset whether this one
     * failed or succeeded.
     */
    private void requestSearchItems() {
        // The offset is computed before page increments. With 20 per page, the first call after
        // performSearch requests offset 0 and sets page to 1. The next calls use offsets 20, then
        // 40.
        getSpiceManager().execute(new SpotifyGetSearchRequest(PER_PAGE_ITEMS, PER_PAGE_ITEMS * page++, queryString), new com.octo.android.robospice.request.listener.RequestListener<SpotifyResponse>() {
            // Both callbacks do nothing once the activity is finishing, so no view is touched
            // after the screen closes.
            @Override
            public void onRequestFailure(final SpiceException spiceException) {
                if (!isFinishing()) {
                    hideLoading();
                    shouldShowEmptyResultsMessage();
                }
            }

            @Override
            public void onRequestSuccess(final SpotifyResponse spotifyResponse) {
                if (!isFinishing()) {
                    // Hide loading
                    hideLoading();

                    List<SpotifySong> spotifySongs = new ArrayList<>();

                    // A null anywhere along the payload chain gives an empty list. Nothing is
                    // appended, and the empty message then depends only on rows from earlier
                    // pages.
                    if (spotifyResponse != null && spotifyResponse.getPayload() != null && spotifyResponse.getPayload().getTracks() != null && spotifyResponse.getPayload().getTracks().getItems() != null) {
                        for (SpotifyItems item : spotifyResponse.getPayload().getTracks().getItems()) {
                            // Each search item is reshaped into the same SpotifySong form the
                            // featured list uses, so the grid, preview and send button can treat
                            // both alike.
                            SpotifySong spotifySong = new SpotifySong();

                            SpotifyMetadata songMetadata = new SpotifyMetadata();
                            songMetadata.setSong_name(item.getName());
                            songMetadata.setRemote_url(item.getPreview_url());
                            // The preview URL goes into remote_url, which the play control streams
                            // and the send button copies into the message.
                            songMetadata.setSong_artist(item.getArtists());

                            SpotifyThumbnail songThumbnail = new SpotifyThumbnail();

                            List<SpotifyImages> images = item.getAlbum().getImages();
                            // Only the first album image is used; with no images, the thumbnail
                            // URL stays unset.
                            if (!images.isEmpty()) {
                                SpotifyImages mainImage = images.get(0);
                                songThumbnail.setUrl(mainImage.getUrl());
                            }

                            // The track id becomes remote_id, which the send button passes on as
                            // the message's remote id.
                            spotifySong.setRemote_id(item.getId());
                            spotifySong.setMetadata(songMetadata);
                            spotifySong.setThumbnail(songThumbnail);

                            spotifySongs.add(spotifySong);
                        }
                    }

                    // Results are appended, so later pages extend the grid instead of replacing
                    // it.
                    songsAdapter.addItems(spotifySongs);
                    // Show the empty results message, in case there wasn't any items
                    shouldShowEmptyResultsMessage();
                }
            }
        });
    }

    /**
     * Emptying the field hides the clear icon through the text watcher. The featured list is
     * fetched again only when search results were on screen; otherwise the featured items already
     * shown stay.
     */
    private void clearSearch() {
        // Clear the text
        searchTerms.setText("");

        // Restore the featured items in place of the results if there was a search
        if (!TextUtils.isEmpty(queryString)) {
            queryString = null;
            songsAdapter.clear();
            requestFeaturedItems();
        }
    }

    // MARK - Featured
    private void requestFeaturedItems() {
        // Loads the featured songs and appends them. They arrive already shaped as SpotifySong, so
        // no mapping is needed here.
        getSpiceManager().execute(new SpotifyGetFeaturedRequest(this), new com.octo.android.robospice.request.listener.RequestListener<SpotifyFeaturedResponse>() {
            @Override
            public void onRequestFailure(final SpiceException spiceException) {
                if (!isFinishing()) {
                    hideLoading();
                    shouldShowEmptyResultsMessage();
                }

            }

            @Override
            public void onRequestSuccess(final SpotifyFeaturedResponse spotifyFeaturedResponse) {
                if (!isFinishing()) {
                    // Hide loading
                    hideLoading();

                    // A featured response appends to whatever the adapter already holds.
                    songsAdapter.addItems(spotifyFeaturedResponse.getSpotifySongs());
                    shouldShowEmptyResultsMessage();
                }
            }
        });
    }

    /**
     * Shows the no-data view whenever the adapter holds no rows. It runs after every load finishes
     * or fails.
     */
    private void shouldShowEmptyResultsMessage() {
        layoutNoData.setVisibility(songsAdapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showLoading() {
        loadProgress.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadProgress.setVisibility(View.GONE);
    }

    /**
     * Zero animation resources turn off the transition when the screen closes, either through the
     * system back key or through the back button, which calls this method.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    // Adapter
    private class SongsAdapter extends BaseAdapter {
        /**
         * Backing list for the grid. Only addItems and clear change it, and both notify the grid.
         */
        private List<SpotifySong> songs = new ArrayList<>();

        /**
         * Appends in the order given; duplicates are kept.
         */
        void addItems(List<SpotifySong> songs) {
            this.songs.addAll(songs);
            notifyDataSetChanged();
        }

        public void clear() {
            this.songs.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return songs.size();
        }

        @Override
        public SpotifySong getItem(int position) {
            return songs.get(position);
        }

        /**
         * Every row reports the same id and hasStableIds is false, so the grid does not rely on
         * ids.
         */
        @Override
        public long getItemId(int position) {
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Cells are reused. A new view gets a ViewHolder stored as its tag, and a recycled one
            // hands back its holder, so findViewById runs once per cell.
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.cell_send_song, parent, false);

                holder = new ViewHolder(convertView);
                
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SpotifySong spotifySong = getItem(position);

            holder.songTitle.setText(spotifySong.getMetadata().getSong_name());
            holder.songArtist.setText(spotifySong.getMetadata().getSong_artist());

            // Clean the image
            holder.imageView.setImageResource(R.drawable.empty_giphy);
            // The placeholder and spinner are reset before each load because a recycled cell may
            // still show the previous song's image.
            holder.loadProgress.setVisibility(View.VISIBLE);

            // Load the image
            AppLoadImage.getInstance().loadImage(spotifySong.getThumbnail().getUrl(), holder.imageView, false, new RequestListener() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                    holder.loadProgress.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                    holder.loadProgress.setVisibility(View.GONE);
                    return false;
                }
            });

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Caches the cell's child views. The ids are looked up inside the cell, so they do not
         * clash with the preview views that use the same ids.
         */
        private class ViewHolder {
            private FrameLayout loadProgress;
            private ImageView imageView;
            private JTextView songTitle;
            private JTextView songArtist;

            ViewHolder(final View view) {
                loadProgress = (FrameLayout) view.findViewById(R.id.load_progress);
                imageView = (ImageView) view.findViewById(R.id.imageview);
                songArtist = (JTextView) view.findViewById(R.id.txtSongArtist);
                songTitle = (JTextView) view.findViewById(R.id.txtSongTitle);
            }
        }
    }
}
