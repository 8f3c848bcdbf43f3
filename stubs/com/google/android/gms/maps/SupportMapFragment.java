// Stand-in for the Google Maps SDK (play-services-maps 19.2.0) under Robolectric, where the real
// SupportMapFragment needs Play services and never calls back. Written for this app's callers and
// android-maps-utils 3.1.1: the fragment shows a plain grey View, and getMapAsync hands out one
// GoogleMap stand-in per fragment, posted on the main looper once the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    /** Nothing is drawn: the map's view (and a snapshot of it) is this plain grey. */
    static final int MAP_COLOR = 0xFFE0E0E0;

    private final List<OnMapReadyCallback> mPendingCallbacks = new ArrayList<>();
    private GoogleMap mMap;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(MAP_COLOR);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deliverMap();
    }

    /** Calls back on the main looper, as soon as this fragment's view exists. */
    public void getMapAsync(OnMapReadyCallback callback) {
        mPendingCallbacks.add(callback);
        if (getView() != null) {
            deliverMap();
        }
    }

    private void deliverMap() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (getView() == null) {
                return; // onViewCreated delivers them
            }
            if (mMap == null) {
                mMap = new GoogleMap(this);
            }
            while (!mPendingCallbacks.isEmpty()) {
                mPendingCallbacks.remove(0).onMapReady(mMap);
            }
        });
    }
}
