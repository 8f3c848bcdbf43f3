/*
 * Lets the user pick a point on a Google map and hands its coordinates back to the calling
 * activity. A caller builds the launch intent with getIntentForData, which can carry a starting
 * position. onCreate reads that position, wires the search and theme buttons, requests the map
 * asynchronously and registers for map-type events. onMapReady applies the theme, shows the
 * optional starting marker and installs the click handlers. Each map tap or search result replaces
 * the single marker, and tapping the marker returns its position through setResult. The caller
 * then decodes that result with getDataFromIntent.
 */
package com.obvevex.photos.place_picker;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.R;
import com.obvevex.photos._framework.BaseAppActivity;
import com.obvevex.photos.dialogs.map_theme_dialog.MapThemeDialog;
import com.obvevex.photos.dialogs.search_dialog.SearchDialogForPlacePicker;
import com.obvevex.photos.events.MapTypeChangedEvent;
import com.obvevex.photos.geocoder.GeocoderHelper;
import com.obvevex.photos.main_view_types.main_view_map.MapsFragment;
import com.obvevex.photos.utils.MapHelper;
import com.obvevex.photos.utils.SetMapStyleRetValue;
import com.what3words.androidwrapper.What3WordsV3;
import com.what3words.javawrapper.response.ConvertToCoordinates;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SimplePlacePickerActivity extends BaseAppActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    private Toolbar mToolbar;

    /**
     * Boxed so that null means no starting position was passed in the intent.
     */
    private Double mInitLatitude = null;
    private Double mInitLongitude = null;

    /**
     * Overlay returned by MapHelper on each theme refresh and passed back on the next refresh, so
     * the previous overlay can be handled there.
     */
    private TileOverlay mCustomTileOverlay = null;
    /**
     * The one marker on the map; addMarker removes it before adding a new one, so taps never pile
     * up markers.
     */
    private Marker mLastMarker = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is already in place while the base class's
        // onCreate runs.
        rotationMode = "main";
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_simple_place_picker);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            // getDouble yields 0.0 for a missing key, and onMapReady treats 0 as no position.
            mInitLatitude = extras.getDouble("init_latitude");
            mInitLongitude = extras.getDouble("init_longitude");
        }

        findViewById(R.id.search_button).setOnClickListener(v -> {
            // mMap stays null until onMapReady, and positionFound would then fail, so clicks
            // before that are ignored.
            if (mMap == null) return;
            try {
                new SearchDialogForPlacePicker(this, searchText -> {
                    try {
                        //is it a what3words?
                        if(searchText.startsWith("///")) {
                            // Text starting with "///" goes to what3words over the network on a
                            // background thread. The camera and marker update is posted back with
                            // runOnUiThread.
                            new Thread(() -> {
                                ConvertToCoordinates result = new What3WordsV3(getString(R.string.what3WordsAPIKey), this).convertToCoordinates(searchText).execute();
                                if (result.isSuccessful()) {
                                    runOnUiThread(() -> positionFound(new LatLng(result.getCoordinates().getLat(), result.getCoordinates().getLng())));
                                } else {
                                    // Wrapped on its own so that a failure while reading the error
                                    // message still lets the no-results toast run.
                                    try{ Log.e("what3words", result.getError().getMessage()); }catch (Exception ex){ MyApplication.printStackTrace(ex); }
                                    MyApplication.toastSomething(getString(R.string.search_no_results), "warning");
                                }
                            }).start();
                        } else {
                            // Any other text is resolved by GeocoderHelper on the current thread;
                            // a null result shows the no-results toast.
                            LatLng position = GeocoderHelper.reverseGeocode(searchText);
                            if (position != null) {
                                positionFound(position);
                            }else
                                MyApplication.toastSomething(getString(R.string.search_no_results), "warning");
                        }
                    } catch (Exception ex) {
                        MyApplication.toastSomething(ex);
                    }
                });
            }catch (Exception e) {
                MyApplication.toastSomething(e);
            }
        });

        findViewById(R.id.map_theme_button).setOnClickListener(v -> {
            try {
                new MapThemeDialog(this);
            }catch (Exception e) {
                MyApplication.toastSomething(e);
            }
        });

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment);
        // onMapReady is called later with the map, and all map work waits for it.
        mapFragment.getMapAsync(this);

        // Paired with the unregister in onDestroy; subscribes onEvent to MapTypeChangedEvent.
        EventBus.getDefault().register(this);
    }

    private void positionFound(LatLng latlng) {
        // Uses the zoom level MapsFragment uses when navigating to a point, so both screens zoom
        // alike.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latlng, MapsFragment.ZOOM_LEVEL_FOR_NAVIGATE_TO_POINT);
        mMap.animateCamera(cameraUpdate);
        addMarker(latlng);
    }

    //=================================================================================================================
    //destroy
    //=================================================================================================================
    @Override
    public void onDestroy() {
        // Unregistered before destruction so no map-type event reaches an activity that is
        // finishing.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    //=================================================================================================================
    //map ready
    //=================================================================================================================
    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // The my-location layer is turned on only if fine location was already granted; no
        // permission is requested here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }

        //SET MAP THEME
        refreshMapType();

        //INIT LATITUDE AND LONGITUDE
        LatLng position;
        // A zero in either axis counts as absent, so (0, 12.5) opens with no marker. This matches
        // the 0.0 that getDouble returns for a missing key.
        if (mInitLatitude != null && mInitLongitude != null && mInitLatitude != 0 && mInitLongitude != 0) {
            position = new LatLng(mInitLatitude, mInitLongitude);
            // Stored in mLastMarker so the first tap or search replaces this marker rather than
            // adding a second one.
            mLastMarker = mMap.addMarker(new MarkerOptions().position(position));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
            MyApplication.toastSomething(R.string.tap_marker_to_confirm, "info");
        }

        mMap.setOnMapClickListener(this::addMarker);

        // Tapping the marker confirms the choice. Returning true consumes the click, so the map's
        // default marker handling does not run.
        mMap.setOnMarkerClickListener(marker -> {
            Intent data = new Intent();
            data.putExtra("selected_latitude", marker.getPosition().latitude);
            data.putExtra("selected_longitude", marker.getPosition().longitude);
            setResult(RESULT_OK, data);

            finish();
            return true;
        });
    }

    private void addMarker(LatLng position) {
        if (mLastMarker != null)
            mLastMarker.remove();

        mLastMarker = mMap.addMarker(new MarkerOptions().position(position));
        MyApplication.toastSomething(R.string.tap_marker_to_confirm, "info");
    }

    //=================================================================================================================
    //information from / to calling activity
    //=================================================================================================================
    public static Intent getIntentForData(Activity activity, LatLng currentPosition) {
        Intent intent = new Intent(activity, SimplePlacePickerActivity.class);

        // With a null position no extras are set, and the picker opens without a starting marker.
        if (currentPosition != null) {
            intent.putExtra("init_latitude", currentPosition.latitude);
            intent.putExtra("init_longitude", currentPosition.longitude);
        }

        return intent;
    }

    public static LatLng getDataFromIntent(Intent data) {
        // -1 marks a missing extra. A real coordinate of exactly -1 in either axis, e.g. latitude
        // -1.0, also gives null.
        double latitude = data.getDoubleExtra ("selected_latitude", -1);
        double longitude = data.getDoubleExtra ("selected_longitude", -1);
        if (latitude != -1 && longitude != -1)
            return new LatLng(latitude, longitude);
        else
            return null;
    }

    //=================================================================================================================
    //refresh map type
    //=================================================================================================================
    private void refreshMapType() {
        // MapHelper receives the current overlay and may return a new one. A null return keeps the
        // existing reference.
        SetMapStyleRetValue setMapStyleRetValue = MapHelper.refreshMapType(this, mMap, mCustomTileOverlay);
        if (setMapStyleRetValue != null)
            mCustomTileOverlay = setMapStyleRetValue.tileOverlay;
    }

    @Subscribe
    public void onEvent(MapTypeChangedEvent event) {
        refreshMapType();
    }
}
