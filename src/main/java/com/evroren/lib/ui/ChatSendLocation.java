/*
 * Lets a chat user pick a place on a map and send it as a place message. openScreen stores the
 * chat partner and a send callback in static fields and starts the screen. onCreate finds the
 * views and wires listeners, and the map fragment then calls onMapReady, which connects a location
 * client; its onConnected centers the map on the last known position and loads nearby places.
 * Moving the map, searching or tapping a search result refills the shared items list through
 * RoboSpice requests, while a place row or the coordinates row opens a preview and sets
 * selectedPlace. The send button turns selectedPlace into a Message, passes it to the callback and
 * finishes.
 */
package com.evroren.lib.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.evroren.lib.BaseActivity;
import com.evroren.lib.adapters.ChatSendLocationAdapter;
import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.model.chat.Message;
import com.evroren.lib.model.chat.MessageMetadata;
import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.net.place.NearbyPlace;
import com.evroren.lib.net.place.NearbyPlacesRequest;
import com.evroren.lib.net.place.NearbyPlacesResponse;
import com.evroren.lib.net.place.PlaceGeometry;
import com.evroren.lib.net.place.PlaceLocation;
import com.evroren.lib.net.place.SearchPlacesRequest;
import com.evroren.lib.services.analitycs.AnalyticsTrackers;
import com.evroren.lib.ui.chat.common.IOnSendActions;
import com.evroren.lib.ui.chat.util.type.AppMessageType;
import com.evroren.lib.ui.views.AnimatedLoaderIv;
import com.evroren.lib.ui.views.JTextView;
import com.evroren.lib.ui.views.TextWatcherImpl;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.evroren.lib.utils.KeyboardUtils;
import com.evroren.lib.utils.connection.AppConnection;
import com.evroren.lib.utils.image.AppLoadImage;
import com.evroren.lib.utils.mapcontrol.MapTouchableSupport;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.ErrorDialogFragment;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velrotor.ui.R;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as its own map, location-client and location-update callback, so every callback below
 * runs on this activity and works on the same fields.
 */
public class ChatSendLocation extends BaseActivity implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * One request code for three uses: starting the resolution intent, asking for the error
     * dialog, and recognizing the resolution result in onActivityResult.
     */
    private static final int GOOGLE_PLAY_SERVICES_CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    GoogleApiClient mGoogleApiClient;

    /**
     * Static so openScreen can hand it to the new instance without intent extras; it keeps
     * whatever the last successful openScreen call stored, including null.
     */
    private static MatchUser matchUser;

    private GoogleMap googleMap;
    private ListView listView;
    private TextView userLocation;
    private JTextView previewName, previewAddress;
    private RatingBar previewRating;
    private ImageView previewLocation, clearSearch, previewClose;
    private FrameLayout previewContainer, previewLoader;
    private EditText searchTerms;
    private AnimatedLoaderIv loader;
    private LinearLayout layoutSendCoords;
    private SlidingUpPanelLayout slidingLayout;

    private ChatSendLocationAdapter adapter;
    /**
     * Single list behind the place list: each nearby load and each search clears it first,
     * addNewPlaces appends to it, and the adapter is given this same list object.
     */
    private List<NearbyPlace> items;

    private NearbyPlacesRequest getPlacesRequest;
    private SearchPlacesRequest searchPlacesRequest;
    /**
     * Center of the latest nearby load. Searches and the reload on an empty search field use it,
     * and both do nothing while it is still null.
     */
    private LatLng selectPosition;
    /**
     * Sent with both request kinds and changed only by the retry rule in getPlaces and by
     * successful searches.
     */
    private int radius = 1;

    public final static String CHAT_USERNAME_KEY = "chat_username_key";
    private NearbyPlace selectedPlace;
    /**
     * Id given to the place built from raw coordinates, so it can be told apart from place
     * results.
     */
    public final static String PINPOINT_LOCATION = "PINPOINT_LOCATION";
    /**
     * Set once a search has filled the list; the next row tap clears it and recenters the map
     * instead of opening the preview.
     */
    private boolean isFromSearchResult;

    /**
     * Static like matchUser, and set in the same openScreen call.
     */
    private static IOnSendActions onSendActions;

    /**
     * Does nothing when activity is null or there is no connection, and in that case the static
     * fields keep their old values. Both parameters may be null: a null user leaves the send
     * button's default text, and a null callback means sending only closes the screen.
     */
    public static void openScreen(@Nullable Activity activity, @Nullable MatchUser matchUserParam, @Nullable IOnSendActions onSendActionsParam) {
        if (activity != null && AppConnection.hasConnection(false)) {
            matchUser = matchUserParam;
            onSendActions = onSendActionsParam;
            Intent intent = new Intent(activity, ChatSendLocation.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed on open even though the search field is in the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.layout_chat_send_location);

        // setupItems has to run first: each later helper attaches listeners to views it looks up,
        // and its getMapAsync call starts the chain that ends in the first places load.
        setupItems();
        closeScreen();
        clearSearch();
        searchInputListener();
        itemClickAction();
        closePreview();
        sendLocation();
    }

    @Override
    public void onMapReady(GoogleMap googleMapParam) {
        googleMap = googleMapParam;
        // Turns on the map's own-location layer, which needs location permission to be granted at
        // runtime; the places themselves come from the client connected next.
        googleMap.setMyLocationEnabled(true);
        // The client is built only once the map exists, so googleMap is set by the time
        // onConnected moves the camera.
        buildGoogleApiClient();
    }

    @Override
    public void onConnected(@Nullable Bundle connectionHint) {
        // Centers the map and loads places first, then installs the camera listener for later
        // moves.
        getCurrentLocation();
        mapLocationPicker();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // When Play services offers a fix, its intent is started with the shared request code, and
        // onActivityResult reconnects if the user completes it. A failure to start that intent is
        // only printed.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, GOOGLE_PLAY_SERVICES_CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            // Without a resolution, an error dialog is requested for the code; a null dialog means
            // none exists for it, and the method returns.
            int errorCode = connectionResult.getErrorCode();
            Dialog googlePlayServicesDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, GOOGLE_PLAY_SERVICES_CONNECTION_FAILURE_RESOLUTION_REQUEST);
            if (googlePlayServicesDialog == null) {
                return;
            }
            ErrorDialogFragment errorFragment = new ErrorDialogFragment();
            errorFragment.show(getFragmentManager(), "Location Updates");
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onLocationChanged(Location location) {
        // Animates to zoom 17, whereas getCurrentLocation jumps to the same zoom without
        // animation.
        LatLng currentPosition = new LatLng(location.getLatitude(), location.getLongitude());
        CameraPosition position = new CameraPosition.Builder()
                .target(currentPosition)
                .zoom(17)
                .build();

        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
    }

    protected synchronized void buildGoogleApiClient() {
        // Connection is asynchronous: success arrives in onConnected and failure in
        // onConnectionFailed. Only the location API is added.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    private void setupItems() {
        // The cast expects the layout's map id to hold a MapFragment; onMapReady is called later,
        // once the map is ready.
        MapFragment myMapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        myMapFragment.getMapAsync(this);

        userLocation = findViewById(R.id.txtCoord);
        layoutSendCoords = findViewById(R.id.layoutSendCoord);
        slidingLayout = findViewById(R.id.slidingLayout);
        listView = findViewById(R.id.listview);
        searchTerms = findViewById(R.id.txtSearchTerms);
        clearSearch = findViewById(R.id.ivClearSearch);
        loader = findViewById(R.id.loader);
        previewContainer = findViewById(R.id.container_preview);
        previewClose = findViewById(R.id.ivClosePreview);
        previewLocation = findViewById(R.id.ivPreviewLocation);
        previewLoader = findViewById(R.id.pbPreviewLocationLoader);
        previewName = findViewById(R.id.txtLocationName);
        previewAddress = findViewById(R.id.txtLocationAddress);
        previewRating = findViewById(R.id.rbRating);

        // Created here, before any request callback can clear or fill it.
        items = new ArrayList<>();
    }

    private void getCurrentLocation() {
        // The last known position can be null, for example before any fix; then nothing is
        // centered or loaded until the user moves the map.
        Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mLastLocation != null) {
            LatLng coord = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
            CameraPosition position = new CameraPosition.Builder()
                    .target(coord)
                    .zoom(17)
                    .build();
            // After the jump, the coordinates row and the nearby load both use the same point.
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
            addCurrentLocationInfo(coord);
            getPlaces(coord);
        }
    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    private void addCurrentLocationInfo(LatLng position) {
        if (position != null) {
            final LatLng latLng = position;
            // Six decimals each, so 51.5074 and -0.1278 show as "51.507400, -0.127800"; the
            // default locale decides the decimal separator.
            userLocation.setText(String.format("%.6f", position.latitude) + ", " + String.format("%.6f", position.longitude));
            // Each call replaces both listeners, so a tap always uses the position captured in
            // latLng on the latest call.
            userLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    layoutSendCoords.callOnClick();
                }
            });
            layoutSendCoords.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (latLng != null) {
                        // Builds a place from bare coordinates: vicinity is the coordinates text,
                        // name is the google_place string and id is PINPOINT_LOCATION, which is
                        // what send puts into the message.
                        selectedPlace = new NearbyPlace();
                        PlaceGeometry geometry = new PlaceGeometry();
                        PlaceLocation placeLocation = new PlaceLocation();
                        placeLocation.setLat(latLng.latitude);
                        placeLocation.setLng(latLng.longitude);
                        geometry.setLocation(placeLocation);
                        selectedPlace.setGeometry(geometry);
                        selectedPlace.setVicinity(String.format("%.6f", latLng.latitude) + ", " + String.format("%.6f", latLng.longitude));
                        selectedPlace.setName(getString(R.string.google_place));
                        selectedPlace.setId(PINPOINT_LOCATION);
                        openPreview(selectedPlace);
                    }
                }
            });
        }
    }

    private void mapLocationPicker() {
        // Camera changes also come from code, such as the jumps in this class. A reload happens
        // only when MapTouchableSupport reports that the map was touched and is not being touched
        // now; other camera changes are ignored.
        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                LatLng centerPosition = cameraPosition.target;
                if (MapTouchableSupport.mapWasTouched() && !MapTouchableSupport.mapIsTouched()) {
                    LatLng newCenterPosition = new LatLng(centerPosition.latitude, centerPosition.longitude);
                    // Cancelling first keeps an answer for the previous center from filling the
                    // list after the new load has started.
                    stopRequests();
                    addCurrentLocationInfo(newCenterPosition);
                    getPlaces(newCenterPosition);
                }
            }
        });
    }

    private void getPlaces(final LatLng position) {
        if (position != null) {
            // The loader covers the list until this request fails or returns a final answer.
            showLoader();
            // Cleared at request start; the adapter still holds the same list while it is hidden
            // behind the loader.
            items.clear();
            selectPosition = position;
            getPlacesRequest = new NearbyPlacesRequest(position.latitude, position.longitude, getString(R.string.google_maps_web_api_key), radius);
            // Uses the same cache key string as performSearch.
            getSpiceManager().execute(getPlacesRequest, NearbyPlacesRequest.class.getSimpleName(), -1L, new RequestListener<NearbyPlacesResponse>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    // On failure the loader is dropped and the cleared, empty list shows; radius
                    // is not reset here, so a widened value carries over to the next load.
                    if (!isFinishing()) {
                        hideLoader();
                    }
                }

                @Override
                public void onRequestSuccess(final NearbyPlacesResponse response) {
                    if (!isFinishing()) {
                        // An empty answer widens the radius by one and repeats the request for the
                        // same position while the loader stays up. Only a non-empty answer, or an
                        // empty one at the Places limit of 50 km, resets it to 1 and shows the list.
                        // For example, two empty answers in a row mean the third request goes out
                        // with radius 3.
                        if (response.getResults().isEmpty() && radius < 50) {
                            // Nothing found: widen the radius and retry
                            radius++;
                            getPlaces(position);
                        } else {
                            radius = 1;
                            // Results go through addNewPlaces, so a repeated id in one answer is
                            // kept once.
                            for (NearbyPlace nearbyPlace : response.getResults()) {
                                addNewPlaces(nearbyPlace);
                            }
                            populateList();
                            // Adds markers for the whole items list, which at this point holds
                            // only this answer.
                            addPlacesMarkers(items);
                        }
                    }
                }
            });
        }
    }

    /**
     * Needs a loaded center; a search typed before any location is known does nothing, although
     * the key listener still consumes the key.
     */
    private void performSearch() {
        if (selectPosition != null) {
            showLoader();
            KeyboardUtils.hideSoftKeyboard(ChatSendLocation.this);
            searchTerms.clearFocus();
            // Opens the sliding panel so the results list is in view.
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            items.clear();

            AnalyticsTrackers.getInstance().gaEvent("chat", "search place");

            // Sends the raw field text around selectPosition with the current radius, which is 1
            // after any final nearby answer.
            searchPlacesRequest = new SearchPlacesRequest(searchTerms.getText().toString(), selectPosition.latitude, selectPosition.longitude, getString(R.string.google_maps_web_api_key), radius);
            getSpiceManager().execute(searchPlacesRequest, NearbyPlacesRequest.class.getSimpleName(), -1L, new RequestListener<NearbyPlacesResponse>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    if (!isFinishing()) {
                        hideLoader();
                    }
                }

                @Override
                public void onRequestSuccess(final NearbyPlacesResponse response) {
                    if (!isFinishing()) {
                        // A null response or null results still ends with the emptied list shown
                        // and the flag set; radius is reset only when results exist.
                        if (response != null && response.getResults() != null) {
                            radius = 1;
                            for (NearbyPlace nearbyPlace : response.getResults()) {
                                addNewPlaces(nearbyPlace);
                            }
                        }
                        isFromSearchResult = true;
                        // Unlike getPlaces, search results get no map markers.
                        populateList();
                    }
                }
            });
        }
    }

    /**
     * Linear scan by id that keeps the first occurrence, so an answer with places A, B, A leaves A
     * and B in the list.
     */
    private void addNewPlaces(NearbyPlace nearbyPlace) {
        boolean addItem = true;
        for (NearbyPlace existingPlace : items) {
            if (existingPlace.getId().equals(nearbyPlace.getId())) {
                addItem = false;
                break;
            }
        }
        if (addItem) {
            items.add(nearbyPlace);
        }
    }

    private void populateList() {
        // The adapter is created once with the items reference; later calls pass the same list to
        // updateList.
        if (listView.getAdapter() == null) {
            adapter = new ChatSendLocationAdapter(this, items);
            listView.setAdapter(adapter);
        } else {
            adapter.updateList(items);
        }
        hideLoader();
    }

    private void addPlacesMarkers(final List<NearbyPlace> nearbyPlaces) {
        for (final NearbyPlace nearbyPlace : nearbyPlaces) {
            // Each icon loads asynchronously, and its marker is added only once the bitmap
            // arrives, so markers appear in any order. A place whose icon fails to load gets no
            // marker. New markers are added next to any already on the map.
            AppLoadImage.getInstance().loadImageIntoSimpleTarget(nearbyPlace.getIcon(), new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    if (resource != null) {
                        googleMap.addMarker(new MarkerOptions()
                                .position(new LatLng(nearbyPlace.getGeometry().getLocation().getLat(), nearbyPlace.getGeometry().getLocation().getLng()))
                                .icon(BitmapDescriptorFactory.fromBitmap(resource)));
                    }
                }
            });
        }
    }

    private void itemClickAction() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
                // The row index goes to the adapter, which was given the items list.
                selectedPlace = (NearbyPlace) adapter.getItem(position);
                if (isFromSearchResult) {
                    isFromSearchResult = false;
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    // A tap on a search result collapses the panel, jumps the camera there,
                    // animates to zoom 17, and then runs a nearby load around that point that
                    // replaces the search results.
                    LatLng placePosition = new LatLng(selectedPlace.getGeometry().getLocation().getLat(), selectedPlace.getGeometry().getLocation().getLng());
                    CameraUpdate whereCenter = CameraUpdateFactory.newLatLng(placePosition);
                    CameraUpdate whatZoom = CameraUpdateFactory.zoomTo(17);
                    googleMap.moveCamera(whereCenter);
                    googleMap.animateCamera(whatZoom);
                    getPlaces(placePosition);
                } else {
                    openPreview(selectedPlace);
                }
            }
        });
    }

    private void openPreview(NearbyPlace place) {
        // The preview's own loader stays up until the static map image either loads or fails.
        previewContainer.setVisibility(View.VISIBLE);
        previewLoader.setVisibility(View.VISIBLE);
        PlaceLocation placeLocation = place.getGeometry().getLocation();
        // The preview image is a static map URL built from the place's coordinates, the number 600
        // and the web API key.
        String locationUrl = NetworkConstants.getGoogleStaticMap(placeLocation.getLat(), placeLocation.getLng(), 600, getString(R.string.google_maps_web_api_key));
        previewName.setText(place.getName());
        previewAddress.setText(place.getVicinity());
        // A rating of zero or less hides the bar, for example for places with no rating.
        if (place.getRating() > 0) {
            previewRating.setVisibility(View.VISIBLE);
            previewRating.setRating(place.getRating());
        } else {
            previewRating.setVisibility(View.GONE);
        }
        AppLoadImage.getInstance().loadImageAsBitmap(locationUrl, previewLocation, false, new com.bumptech.glide.request.RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                previewLoader.setVisibility(View.GONE);
                // Returning false in both callbacks leaves Glide to do its usual handling of the
                // target; these callbacks only drop the loader.
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                previewLoader.setVisibility(View.GONE);
                return false;
            }
        });
    }

    private void closePreview() {
        previewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the preview; selectedPlace stays set, so the send button still sends
                // the last previewed place.
                previewContainer.setVisibility(View.GONE);
            }
        });
    }

    private void sendLocation() {
        Button sendLocation = findViewById(R.id.btnSendLocation);
        // Fills the SendTo format with the partner's display name; without a matchUser the
        // layout's text stays.
        if (matchUser != null) {
            sendLocation.setText(String.format(getString(R.string.SendTo), matchUser.getUserDisplayName()));
        }
        sendLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs selectedPlace to have been set by a place-row tap or a tap on the
                // coordinates row. The message has the place type, the current time, and metadata
                // copied from that place's coordinates, vicinity and name.
                Message message = new Message();
                message.setType(AppMessageType.MESSAGE_PLACE.getType());
                message.setCreatedAt(new Date());

                MessageMetadata metadata = new MessageMetadata();
                metadata.setLatitude(selectedPlace.getGeometry().getLocation().getLat());
                metadata.setLongitude(selectedPlace.getGeometry().getLocation().getLng());
                metadata.setAddress(selectedPlace.getVicinity());
                metadata.setName(selectedPlace.getName());

                message.setMetadata(metadata);

                if (onSendActions != null) {
                    onSendActions.onSendLocation(message);
                }
                // The screen closes whether or not a callback was registered.
                finish();
            }
        });
    }

    private void searchInputListener() {
        searchTerms.addTextChangedListener(new TextWatcherImpl() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // An empty field, including one emptied by the clear icon, hides the icon,
                // collapses the panel and reloads nearby places at selectPosition; getPlaces
                // ignores a null center.
                if (TextUtils.isEmpty(charSequence)) {
                    clearSearch.setVisibility(View.GONE);
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    getPlaces(selectPosition);
                } else {
                    clearSearch.setVisibility(View.VISIBLE);
                }
            }
        });
        searchTerms.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on key-down of the search or enter key and consumes it, so enter runs
                // the search instead of reaching the field; every other key passes through.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        ((keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_ENTER))) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });
    }

    private void clearSearch() {
        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text triggers the text watcher, which then does the collapse and
                // the reload.
                searchTerms.setText("");
            }
        });
    }

    private void closeScreen() {
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatSendLocation.this.onBackPressed();
            }
        });
    }

    private void showLoader() {
        // Loader and list always swap visibility together; without a loader view, neither one
        // changes.
        if (loader != null) {
            loader.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    private void hideLoader() {
        if (loader != null) {
            loader.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    private void stopRequests() {
        // Cancels only the last request object of each kind, the ones held in these fields.
        if (getPlacesRequest != null) {
            getSpiceManager().cancel(getPlacesRequest);
        }
        if (searchPlacesRequest != null) {
            getSpiceManager().cancel(searchPlacesRequest);
        }
    }

    private void finishAll() {
        // After onStop the spice manager has stopped, dropped the listeners and takes no cancel.
        if (getSpiceManager().isStarted()) {
            stopRequests();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Zero animation ids remove the closing transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A connection failure the user has resolved: the location client tries again.
        if (requestCode == GOOGLE_PLAY_SERVICES_CONNECTION_FAILURE_RESOLUTION_REQUEST && resultCode == RESULT_OK
                && mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Outstanding place requests no longer reach the screen once the spice manager stopped at
        // onStop; finishAll cancels them only while it still runs. The location client is let go.
        finishAll();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }
}
