/*
 * Full-screen map that shows one shared location with a titled marker. The caller builds the
 * launch intent with createInstance, and onCreate reads the coordinates and title back, then asks
 * the map fragment for its map. Once the map is ready, a Google API client with the location API
 * is built and connected. The camera moves and the marker appears only after that connection
 * succeeds. Connection failures either start Play services' resolution flow, whose successful
 * result reconnects the client in onActivityResult, or show Play services' error dialog.
 */
package com.evroren.lib.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evroren.lib.BaseActivity;
import com.evroren.lib.ui.fragments.PlacesMapFragment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.ErrorDialogFragment;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velrotor.ui.R;

public class ChatPreviewMap extends BaseActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code shared by the resolution flow and the error dialog, and matched in
     * onActivityResult.
     */
    private static final int GOOGLE_PLAY_SERVICES_CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    /**
     * Zero doubles as "not provided": a latitude or longitude of exactly 0 makes onCreate call
     * finish.
     */
    private double mLat = 0;
    private double mLng = 0;
    private String mTitle;

    public static final String KEY_PREVIEW_MAP_LAT = "PREVIEW_MAP_LAT";
    public static final String KEY_PREVIEW_MAP_LNG = "PREVIEW_MAP_LNG";
    public static final String KEY_PREVIEW_MAP_TITLE = "PREVIEW_MAP_TITLE";

    private GoogleMap googleMap;
    private GoogleApiClient googleApiClient;

    /**
     * The keys must match the ones read in onCreate; lat and lng are stored as doubles and read
     * back with getDouble.
     */
    public static Intent createInstance(double lat, double lng, String title, Activity context) {
        final Intent intent = new Intent(context, ChatPreviewMap.class);
        intent.putExtra(KEY_PREVIEW_MAP_LAT, lat);
        intent.putExtra(KEY_PREVIEW_MAP_LNG, lng);
        intent.putExtra(KEY_PREVIEW_MAP_TITLE, title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_chat_preview_location);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        ((ImageView) findViewById(R.id.button_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final Bundle extras = getIntent().getExtras();
        mLat = extras.getDouble(KEY_PREVIEW_MAP_LAT);
        mLng = extras.getDouble(KEY_PREVIEW_MAP_LNG);
        mTitle = extras.getString(KEY_PREVIEW_MAP_TITLE);

        if (mLat == 0 || mLng == 0 || TextUtils.isEmpty(mTitle)) {
            finish();
        }

        PlacesMapFragment fragment = (PlacesMapFragment) getFragmentManager()
                .findFragmentByTag(getString(R.string.map_fragment_tag));

        // Map setup is asynchronous, and onMapReady receives the map later.
        fragment.getMapAsync(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Releases the client when the screen leaves view.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // The map is stored before the client is created, so it is set by the time onConnected
        // uses it.
        googleMap = map;

        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        googleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Zoom level 17 centres closely on the shared point, and the same LatLng places the
        // marker.
        CameraUpdate center =
                CameraUpdateFactory.newLatLngZoom(new LatLng(mLat, mLng), 17);

        googleMap.moveCamera(center);

        googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(mLat, mLng))
                .title(mTitle)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.default_marker)));
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // With a resolution, Play services shows its own flow to fix the problem, and the result
        // comes back through onActivityResult with this request code.
        if (connectionResult.hasResolution()) {

            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(this,
                        GOOGLE_PLAY_SERVICES_CONNECTION_FAILURE_RESOLUTION_REQUEST);

            } catch (IntentSender.SendIntentException e) {
                // Log the error
                e.printStackTrace();
            }
        } else {

            // If no resolution is available, display an error dialog
            // Get the error code
            final int errorCode = connectionResult.getErrorCode();

            final Dialog dialog =
                    GooglePlayServicesUtil.getErrorDialog(errorCode, this,
                            GOOGLE_PLAY_SERVICES_CONNECTION_FAILURE_RESOLUTION_REQUEST);
            // If Google Play services can provide an error dialog
            if (dialog != null) {
                // Create a new DialogFragment for the error dialog
                final ErrorDialogFragment errorFragment = ErrorDialogFragment.newInstance(dialog);
                // Show the error dialog in the DialogFragment
                errorFragment.show(getFragmentManager(), "Location Updates");
            }
        }
    }

    /**
     * After the user resolves a connection failure, the client connects again, so onConnected sets
     * the camera and marker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the user cancels the resolution, the result is not OK, so the client stays
        // unconnected and no marker is drawn.
        if (requestCode == GOOGLE_PLAY_SERVICES_CONNECTION_FAILURE_RESOLUTION_REQUEST && resultCode == RESULT_OK
                && googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
