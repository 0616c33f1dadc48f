/*
 * Lets the user pick a photo from their Facebook albums, crop it, and return its URL to the
 * calling screen. On create it reads the picture index, then either loads albums at once when a
 * session exists or starts a login for user_photos and loads albums after a successful login. The
 * albums request builds one picture request per album to resolve its cover URL, and a shared
 * counter reaches zero once every cover request has finished; only then is the album list shown.
 * Tapping an album hides the list and loads its photos into a grid, and tapping a photo opens the
 * crop flow, whose success sets the result and finishes.
 */
package com.evroren.lib.ui.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.evroren.lib.BaseActivity;
import com.evroren.lib.model.facebook.FBAlbum;
import com.evroren.lib.services.facebook.FacebookService;
import com.evroren.lib.ui.facebook.adapter.FacebookAlbumsAdapter;
import com.evroren.lib.ui.facebook.adapter.FacebookPhotosAdapter;
import com.evroren.lib.utils.crop.CropUtils;
import com.evroren.lib.utils.gson.AppGson;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.velrotor.ui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAlbumActv extends BaseActivity {

    /**
     * Album list, hidden when an album is opened and shown again by back from the grid.
     */
    private ListView listview;
    private GridView gridView;

    private FacebookAlbumsAdapter adapterAlbums;
    private FacebookPhotosAdapter adapterPhotos;
    /**
     * Spinner shown during each network load; back presses are ignored while it is visible.
     */
    private ProgressBar loadView;

    /**
     * The profile index picture.
     */
    private int profileIndexPicture;
    /**
     * Cover-picture requests built while parsing the albums response and started together after
     * parsing ends.
     */
    private List<GraphRequest> albumCoverRequests;
    /**
     * Number of cover requests still pending: incremented per parsed album, decremented in each
     * cover callback, and the album list is shown when it gets back to zero.
     */
    private volatile int countCoverRequests = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facebook_albums_actv);
        // Read before any request starts, so the crop flow later gets the index.
        getBundleExtra();
        initItems();
        addStartCenter();
        backAction();
    }

    private void getBundleExtra() {
        // Defaults to 0 when the caller passes no index.
        profileIndexPicture = getIntent().getIntExtra("com.velrotor.profile.edit.current_picture_index", 0);
    }

    private void initItems() {
        loadView =  findViewById(R.id.load_view);
        listview =  findViewById(R.id.listview);
        albumCoverRequests = new ArrayList<>();
        gridView =  findViewById(R.id.gridview);
    }

    private void addStartCenter() {
        if (FacebookService.getInstance().hasSession()) {
            addGetAlbums();
        } else {
            // Without a session, login runs first; albums load only in onSuccess and only if the
            // photo permission was granted, while a cancelled or failed login leaves the screen as
            // it is.
            LoginManager.getInstance()
                    .logInWithReadPermissions(this, Collections.singletonList("user_photos"));
            LoginManager.getInstance().registerCallback(
                    FacebookService.getInstance().getCallbackFBManager(), new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            if (FacebookService.getInstance().hasFBPhotoPermission()) {
                                addGetAlbums();
                            }
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onError(FacebookException exception) {
                        }
                    });
        }
    }

    private void addGetAlbums() {
        showLoad();
        /*
          make request to the /albums API
         */
        Bundle params = new Bundle();
        // Per album the response gives the name, the count and a cover photo that carries only an
        // id, so the cover URL needs a separate request.
        params.putString("fields", "name, count, cover_photo, source");
        GraphRequest request = new GraphRequest(
                FacebookService.getInstance().getAccessToken(),
                "/" + FacebookService.getInstance().getAccessToken().getUserId() + "/albums",
                params,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        final List<FBAlbum> albumItems = new ArrayList<>();
                        if (response != null) {
                            JSONObject result = response.getJSONObject();
                            if (result != null) {
                                if (result.has("data")) {
                                    JSONArray array = result.optJSONArray("data");
                                    for (int i = 0; i < array.length(); i++) {
                                        try {
                                            JSONObject albumJson = array.getJSONObject(i);
                                            if (albumJson != null) {
                                                // The cover request is built before the album is
                                                // counted and added, so any exception while parsing
                                                // an entry or building its request skips that album
                                                // and the counter still matches the request list.
                                                FBAlbum fbAlbum =
                                                        AppGson.getInstance().getGson().fromJson(albumJson.toString(), FBAlbum.class);
                                                if (fbAlbum != null) {
                                                    albumCoverRequests.add(getCoverPhotoUrlRequest(albumItems,
                                                            fbAlbum,
                                                            fbAlbum.getCoverPhoto().getId()));
                                                    countCoverRequests++;
                                                    albumItems.add(fbAlbum);
                                                }
                                            }
                                        } catch (Exception ignored) {

                                        }
                                    }
                                }
                            }
                        }

                        // Requests start only after the whole array is parsed, so the counter
                        // already holds the full total before any callback can decrement it; e.g.
                        // three albums give 3, and the list shows after the third cover reply.
                        for (GraphRequest request : albumCoverRequests) {
                            request.executeAsync();
                        }

                        // no cover requests pending: show the (empty) list and stop loading
                        if (countCoverRequests == 0) {
                            populateAlbumData(albumItems);
                        }
                    }
                }
        );
        request.executeAsync();
    }

    /**
     * Builds, without starting, a request for the album-type picture of a photo id; with redirect
     * set to false the API answers with JSON holding data.url instead of the image itself. A reply
     * with that URL sets it as the album's cover, while an error or a missing field leaves the
     * cover URL unchanged.
     */
    private GraphRequest getCoverPhotoUrlRequest(@Nullable final List<FBAlbum> albumItems, @Nullable final FBAlbum fbAlbum, @Nullable String pictureId) {
        Bundle params = new Bundle();
        params.putString("type", "album");
        params.putBoolean("redirect", false);
        return new GraphRequest(
                FacebookService.getInstance().getAccessToken(),
                "/" + pictureId + "/picture",
                params,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        JSONObject object;
                        try {
                            if (response.getError() == null) {
                                object = response.getJSONObject();
                                if (object != null) {
                                    if (object.has("data")) {
                                        object = object.getJSONObject("data");
                                        if (object.has("url")) {
                                            if (fbAlbum != null) {
                                                fbAlbum.setCoverUrl(object.getString("url"));
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // Decremented on every reply, failed ones included, so one failed cover
                        // does not keep the list from showing.
                        countCoverRequests--;

                        if (countCoverRequests == 0) {
                            populateAlbumData(albumItems);
                        }
                    }
                }
        );
    }


    private void populateAlbumData(@Nullable final List<FBAlbum> albums) {
        // Callbacks can arrive after the activity has begun finishing; returning here keeps them
        // away from its views.
        if (isFinishing() || albums == null) {
            return;
        }

        // The first call wraps this list in a new adapter; later calls only notify the existing
        // adapter.
        if (listview.getAdapter() == null) {
            adapterAlbums = new FacebookAlbumsAdapter(this, albums);
            listview.setAdapter(adapterAlbums);
        } else {
            adapterAlbums.notifyDataSetChanged();
        }

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                listview.setVisibility(View.GONE);
                // The position indexes straight into the list that was passed to the adapter.
                FBAlbum album = albums.get(pos);
                addGetAlbumPhotoUrls(album.getId());
            }
        });
        hideLoad();
    }


    /**
     * Fetches one album's photos and shows them in the grid. For each photo it keeps the source of
     * the first entry in its images array and skips photos whose array is empty. A JSON error
     * stops parsing but keeps the URLs gathered so far, and populateData runs even on a response
     * error, so the spinner hides and the grid shows whatever was collected, possibly nothing.
     */
    private void addGetAlbumPhotoUrls(String id) {
        showLoad();

        /*
          make request to the /photos API
         */
        Bundle param = new Bundle();
        param.putString("fields", "images");
        // Asks for up to 9999 photos in one page; no further pages are requested.
        param.putInt("limit", 9999);
        GraphRequest requestPhotos = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + id + "/photos",
                param,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        JSONObject photo;
                        List<String> photoUrls = new ArrayList<>();
                        if (response.getError() == null) {
                            //handle success
                            try {
                                JSONObject result = response.getJSONObject();
                                if (result != null) {
                                    if (result.has("data")) {
                                        JSONArray array = result.optJSONArray("data");
                                        for (int n = 0; n < array.length(); n++) {
                                            photo = array.getJSONObject(n);
                                            JSONArray arrayUrls = photo.getJSONArray("images");
                                            if (arrayUrls.length() > 0) {
                                                photoUrls.add(arrayUrls.getJSONObject(0).getString("source"));
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        populateData(photoUrls);
                    }
                }
        );
        requestPhotos.executeAsync();
    }

    private void populateData(@Nullable final List<String> albumPhotos) {
        if (isFinishing() || albumPhotos == null) {
            return;
        }

        gridView.setVisibility(View.VISIBLE);
        // A new adapter each time, so opening another album replaces the previous grid content.
        adapterPhotos = new FacebookPhotosAdapter(this, albumPhotos);
        gridView.setAdapter(adapterPhotos);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Crops the tapped photo URL, passing on the picture index read from the launching
                // intent.
                CropUtils.getInstance().addShowCrop(FacebookAlbumActv.this,
                        albumPhotos.get(pos),
                        profileIndexPicture,
                        new CropUtils.ICropCallback() {
                            @Override
                            public void onSuccess(String picUrl) {
                                final Intent intent = new Intent();
                                intent.putExtra("extra_photo_url", picUrl);
                                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                // The caller receives result code 2 with the cropped picture URL
                                // under extra_photo_url; a failed crop leaves this screen open.
                                setResult(2, intent);
                                finish();
                            }

                            @Override
                            public void onFailed() {

                            }
                        });
            }
        });
        hideLoad();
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
    }

    private void backAction() {
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands activity results to the Facebook callback manager, which is how the login started
        // in addStartCenter reaches its LoginResult callback.
        FacebookService.getInstance().getCallbackFBManager().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the spinner is visible.
        if (loadView.getVisibility() == View.VISIBLE) {
            return;
        }
        // From the grid, back returns to the album list; from the list it closes the screen.
        if (gridView.getVisibility() == View.VISIBLE) {
            gridView.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
