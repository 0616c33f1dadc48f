/*
 * Shows the signed-in Instagram user's recent media in a grid, loaded page by page, and lets the
 * user pick one photo to crop. The request URL is built from the stored session token. Each
 * successful response appends posts to the shared items list, replaces fetchUrl with the next page
 * link and refreshes the adapter. Scrolling to the last cell fetches the next page when
 * taskIsRunning and noMorePages allow it, and hideLoad clears taskIsRunning after each success or
 * failure. Tapping a photo hands its standard-resolution URL to CropUtils, and a successful crop
 * returns the cropped URL to the caller and finishes.
 */
package com.evroren.lib.ui.instagram;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import br.com.dina.oauth.instagram.InstagramApp;
import br.com.dina.oauth.instagram.InstagramSession;

import com.evroren.lib.BaseActivity;
import com.evroren.lib.model.instagram.InstagramMediaResponse;
import com.evroren.lib.model.instagram.InstagramPostData;
import com.evroren.lib.net.FetchInstagramPhotosRequest;
import com.evroren.lib.ui.instagram.adapter.InstagramPhotosAdapter;
import com.evroren.lib.utils.crop.CropUtils;
import com.velrotor.ui.R;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

public class InstragramPhotosActv extends BaseActivity {

    /**
     * Sent as the count parameter, so each page asks for up to 50 posts.
     */
    private final static int IMAGES_PER_REQUEST = 50;

    private GridView gridView;
    private ProgressBar loadView;
    private List<InstagramPostData> items;
    /**
     * Set by getPhotos and cleared by hideLoad. onScroll fires repeatedly while the end stays
     * visible, and this flag keeps it from starting a second request for the same page.
     */
    private boolean taskIsRunning;
    private SpiceManager taskManager;
    private FetchInstagramPhotosRequest request;
    private String fetchUrl;

    private InstagramPhotosAdapter adapter;
    private int profileIndexPicture;
    /**
     * Set once a response has no pagination object and never cleared, so this activity instance
     * requests no further pages after that.
     */
    private boolean noMorePages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instagram_photos_actv);

        getBundleExtra();
        initItems();
        buidlFetchUrl();
        getPhotos(true);
        gridScrollAction();
        gridItemAction();
        backAction();
    }

    private void getBundleExtra() {
        // Index passed through to the crop step. It defaults to 0 when the launching Intent has no
        // such extra.
        profileIndexPicture = getIntent().getIntExtra("com.velrotor.profile.edit.current_picture_index", 0);
    }

    private void initItems() {
        gridView = (GridView) findViewById(R.id.gridview);
        loadView = (ProgressBar) findViewById(R.id.load_view);
        taskManager = getSpiceManager();
        items = new ArrayList<>();
    }

    private void buidlFetchUrl() {
        InstagramSession session = new InstagramSession(this);
        String accessToken = session.getAccessToken();
        // Example: with token abc the URL ends in
        // /users/self/media/recent?access_token=abc&count=50.
        fetchUrl = InstagramApp.API_URL + String.format("/users/self/media/recent?access_token=%s", accessToken) +
                "&count=" + IMAGES_PER_REQUEST;
    }

    private void getPhotos(boolean showLoad){
        // fetchUrl becomes null once pagination runs out, or when a page has no next link, so
        // paging stops quietly here.
        if (TextUtils.isEmpty(fetchUrl)){
            return;
        }
        if (showLoad){
            showLoad();
        }
        // The flag is set before execute, so a scroll callback that arrives before the response
        // sees the request as running.
        taskIsRunning = true;
        request = new FetchInstagramPhotosRequest(this, fetchUrl);
        taskManager.execute(request, mRequestListener);
    }

    private RequestListener<InstagramMediaResponse> mRequestListener = new RequestListener<InstagramMediaResponse>() {
        @Override
        public void onRequestSuccess(InstagramMediaResponse result) {
            // Responses that arrive after finish() has been called are dropped and the views are
            // left untouched.
            if (!isFinishing()) {
                if (result == null || result.getPagination() == null){
                    fetchUrl = null;
                    noMorePages = true;
                } else {
                    // A pagination object without a next link leaves fetchUrl null while
                    // noMorePages stays false. The empty-URL check in getPhotos then stops further
                    // requests.
                    fetchUrl = result.getPagination().getNext_url();
                }

                if(result != null && result.getData() != null) {
                    for (InstagramPostData post : result.getData()) {
                        // Posts are appended to the same list the adapter holds, so
                        // notifyDataSetChanged in populatePhotos is enough to show them.
                        items.add(post);
                    }
                }

                populatePhotos();
            }
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            if (!isFinishing()) {
                hideLoad();
                // On failure, items and fetchUrl are left unchanged, so scrolling to the end again
                // retries the same page.
                showErrorDialog();
            }
        }

    };

    private void showErrorDialog() {
        new AlertDialog.Builder(this).setMessage(String.format(getString(R.string.errOccured))).setNeutralButton(R.string.OK, null)
                .show();
    }

    private void populatePhotos() {
        // The adapter is created on the first page only. Its list is items, so later pages just
        // need a refresh.
        if (gridView.getAdapter() == null) {
            adapter = new InstagramPhotosAdapter(this, items);
            gridView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        hideLoad();
    }

    private void gridScrollAction() {
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last cell is visible: with first 40 and 10 visible, 40 + 10 = 50
                // total. It also holds for an empty grid (0 + 0 = 0), where the two flags decide
                // whether a fetch starts.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (!taskIsRunning && !noMorePages) {
                        getPhotos(false);
                    }
                }
            }
        });
    }

    private void gridItemAction() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes items directly, because the adapter shows items in list order.
                String url = items.get(position)
                        .getImages().getStandard_resolution().getUrl();
                CropUtils.getInstance().addShowCrop(InstragramPhotosActv.this, url,
                        profileIndexPicture,
                        new CropUtils.ICropCallback() {
                            @Override
                            public void onSuccess(String url) {
                                Intent data = new Intent();
                                data.putExtra("extra_photo_url", url);
                                data.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                // The caller receives result code 2, with the cropped URL under
                                // extra_photo_url.
                                setResult(2, data);
                                finish();
                            }

                            @Override
                            public void onFailed() {

                            }
                        });
            }
        });
    }

    private void showLoad() {
        if (loadView != null) {
            loadView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoad() {
        if (loadView != null) {
            loadView.setVisibility(View.GONE);
        }
        taskIsRunning = false;
    }

    private void backAction() {
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void finishAll() {
        // Cancels the most recent request so its listener is not left pending once the activity is
        // destroyed.
        taskManager.cancel(request);
        hideLoad();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finishAll();
    }
}
