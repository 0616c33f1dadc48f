/*
 * Activity that shows a location shared in a chat message on a Google map. openScreen serializes
 * the message to JSON with AppGson into EXTRA_MESSAGE, and getBundleExtra parses it back in
 * onCreate. The map fragment loads asynchronously; onMapReady stores the map and calls
 * addLocation, which reads latitude, longitude and name from the message metadata, adds a marker
 * with its info window open and moves the camera there. Because the extra is read in onCreate
 * before getMapAsync is requested, the message is ready when the callback arrives.
 */
package com.evroren.lib.ui.chat.preview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.evroren.lib.BaseActivity;
import com.evroren.lib.model.chat.Message;
import com.evroren.lib.model.chat.MessageMetadata;
import com.evroren.lib.utils.connection.AppConnection;
import com.evroren.lib.utils.gson.AppGson;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velrotor.ui.R;

public class ChatPreviewLocationScreen extends BaseActivity implements OnMapReadyCallback {

    public static void openScreen(@Nullable Activity activity, @Nullable Message message) {
        // Like the other preview screens, nothing opens when the caller is null or AppConnection
        // reports no connection.
        if(activity != null && AppConnection.hasConnection(false)) {
            Intent intent = new Intent(activity, ChatPreviewLocationScreen.class);
            intent.putExtra("EXTRA_MESSAGE", AppGson.getInstance().objectToJson(message));
            activity.startActivity(intent);
        }
    }

    private Message message;
    private GoogleMap googleMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chat_preview_location_screen);

        getBundleExtra();
        addInitToolbar();
        addInitItems();
    }

    @Override
    public void onMapReady(GoogleMap googleMapResponse) {
        googleMap = googleMapResponse;

        addLocation(message);
    }

    private void getBundleExtra() {
        Bundle bundle = this.getIntent().getExtras();

        if(bundle != null) {
            String data = bundle.getString("EXTRA_MESSAGE");

            // Without extras message stays null and addLocation later returns early, leaving a map
            // with no marker.
            message = AppGson.getInstance().getGson().fromJson(data, Message.class);
        }
    }

    private void addInitToolbar() {
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void addInitItems() {
        // The cast expects the layout to hold a SupportMapFragment with id map; onMapReady is
        // called on this activity once the map is ready.
        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        supportMapFragment.getMapAsync(this);
    }

    private void addLocation(@Nullable Message message) {
        // A message without metadata has no coordinates, so no marker or camera move is made.
        if(message == null || message.getMetadata() == null) return;

        MessageMetadata messageMetadata = message.getMetadata();

        LatLng latLng = new LatLng(messageMetadata.getLatitude(), messageMetadata.getLongitude());

        if(googleMap != null) {
            // showInfoWindow opens the marker's title bubble right away instead of waiting for a
            // tap.
            googleMap.addMarker(new MarkerOptions().position(latLng).title(messageMetadata.getName())).showInfoWindow();

            // Returning false keeps the map's default marker click handling, which shows the info
            // window and centers on the marker.
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    return false;
                }
            });

            // The zoom is fixed at 12; bearing and tilt keep their builder defaults.
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latLng)      // Sets the center of the map to the shared location
                    .zoom(12)
                    .build();

            CameraUpdate cameraUpdate = null;

            if(cameraPosition != null) {
                cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
            }

            if(cameraUpdate != null) {
                // moveCamera jumps straight to the position without animation.
                googleMap.moveCamera(cameraUpdate);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
