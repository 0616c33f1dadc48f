package com.evroren.lib.ui.fragments;

import com.google.android.gms.maps.MapFragment;

/**
 * The map of the location preview (layout_chat_preview_location), found by its tag.
 */
public class PlacesMapFragment extends MapFragment {
}
