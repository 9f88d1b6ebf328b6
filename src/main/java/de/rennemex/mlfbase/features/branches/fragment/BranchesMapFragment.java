/*
 * Shows branch locations from cached feature data as markers on a Google map, with a list of the
 * same places below it. onActivityCreated sizes the map, loads the cached items and asks for the
 * map asynchronously. Once the map is ready, refreshLocation reads the last known device location
 * and calls refreshUI, which builds sorted places and then redraws the markers, the camera and the
 * list adapter. Pull-to-refresh starts a data service, and the dataLoaded bus event reloads the
 * cache for this module and runs the location-then-UI path again. refreshUI does nothing until
 * mMap is set.
 */
package de.rennemex.mlfbase.features.branches.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseFragment;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.bus.events.GpsLocationChangedEvent;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.features.branches.BranchesDetailActivity;
import de.rennemex.mlfbase.features.branches.adapter.BranchesMapListAdapter;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.CollectionUtils;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.branches.Place;
import de.rennemex.mlfbase.utility.branches.PlaceCreator;
import de.rennemex.mlfbase.widgets.ACKListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BranchesMapFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    protected String featureName;
    Feature featureType = Feature.Branches;
    private View view;
    private SwipeRefreshLayout swipeLayout;
    Intent dataServiceIntent;
    private JsonArray items;
    private ACKListView listView;
    private GoogleMap mMap;
    private Location currentLocation;
    private FusedLocationProviderClient fusedLocationClient;
    private List<Place> places;
    private Fragment fragment;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        swipeLayout.setOnRefreshListener(this);
        setHasOptionsMenu(true);

        // The map is looked up in the activity's fragment manager, and setUpMapIfNeeded later
        // casts it to MapFragment.
        fragment = getActivity().getFragmentManager().findFragmentById(R.id.map);

        if (fragment.getView() != null) {
            ViewGroup.LayoutParams params = fragment.getView().getLayoutParams();
            params.width = App.getInstance().DisplayWidth;
            // The map height is 67% of the display width and truncated, so a 1080 px wide display
            // gives 1080 * 0.67 = 723.6, which becomes 723 px.
            params.height = (int) (params.width * 0.67);

            fragment.getView().setLayoutParams(params);
        }

        featureName = getArguments().getString("featureName");
        items = CacheUtil.getFeatureOrNull(Feature.Branches, featureName);

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());

        setUpMapIfNeeded();
    }

    /**
     * A non-null result replaces currentLocation when none is stored yet or when its coordinates
     * differ. refreshUI runs even when the task fails or returns null, so the map is still redrawn
     * with the previous location, or with none.
     */
    private void refreshLocation() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());

        fusedLocationClient.getLastLocation()
                .addOnCompleteListener(getActivity(), new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        if (task.isSuccessful()) {
                            Location location = task.getResult();
                            if (location != null) {
                                if (currentLocation == null) {
                                    currentLocation = location;
                                } else if (location.getLatitude() != currentLocation.getLatitude() || location.getLongitude() != currentLocation.getLongitude()) {
                                    currentLocation = location;
                                }
                            }
                        }

                        refreshUI();
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once and kept in a field, so later calls return the same view,
        // list and swipe layout instead of building new ones.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_branches_map, container, false);
            listView = (ACKListView) view.findViewById(R.id.list);
        }

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item triggers a location refresh, and returning true marks the selection as
        // handled.
        refreshLocation();
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.branches_overview, menu);

        if (menu.size() > 0) {
            // Only the first menu item's icon is tinted, multiplied by the NavBarFontColor from
            // the App module config.
            menu.getItem(0).getIcon().setColorFilter(PEConfigReader.getModule(Feature.App).getColorAsInt("NavBarFontColor"), PorterDuff.Mode.MULTIPLY);
        }

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // clean up resources
        fusedLocationClient = null;
    }

    /**
     * setPlaces must run first because setUpMap and setUpListView both read the places field it
     * fills.
     */
    public void refreshUI() {
        if (mMap != null) {
            setPlaces();
            setUpMap();
            setUpListView();
        }
    }

    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the MapFragment.
            ((MapFragment) fragment).getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mMap = googleMap;
                    // Enabling the my-location layer needs the location permission to already be
                    // granted.
                    mMap.setMyLocationEnabled(true);

                    refreshLocation();
                }
            });
        }
    }

    private void setUpMap() {
        try {
            mMap.getUiSettings().setCompassEnabled(false);
            mMap.getUiSettings().setMapToolbarEnabled(false);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            mMap.getUiSettings().setRotateGesturesEnabled(false);

            mMap.setMapStyle(new MapStyleOptions(getResources().getString(R.string.style_json)));

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            // Only places with coordinates get markers or affect the camera bounds, while the list
            // adapter still receives every place.
            List<Place> branchesWithLocation = new ArrayList<Place>();

            for (Place place : places) {
                if (place.hasLocation()) {
                    branchesWithLocation.add(place);
                }
            }

            // Old markers are removed first, so repeated refreshes do not stack duplicate markers.
            mMap.clear();

            for (Place place : branchesWithLocation) {
                MarkerOptions options = new MarkerOptions().position(new LatLng(place.getLatitude(), place.getLongitude())).title(place.getTitle());
                Marker marker = mMap.addMarker(options);
                // The raw JSON item is stored on the marker so the click listener can read its
                // ArticleGuid.
                marker.setTag(place.getItem());
            }

            // With a known location, the bounds cover the user and only the first place in the
            // sorted list. Without one, they cover every place with coordinates.
            if (currentLocation != null) {
                if (!CollectionUtils.isEmpty(branchesWithLocation)) {
                    Place nearestLocation = branchesWithLocation.get(0);
                    builder.include(new LatLng(nearestLocation.getLatitude(), nearestLocation.getLongitude()));
                }

                builder.include(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
            } else {
                for (Place place : branchesWithLocation) {
                    builder.include(new LatLng(place.getLatitude(), place.getLongitude()));
                }
            }

            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    JsonObject item = (JsonObject) marker.getTag();

                    marker.showInfoWindow();

                    Intent intent = new Intent(App.getInstance(), BranchesDetailActivity.class);
                    // The intent is started from the application context rather than an activity,
                    // which needs the new-task flag.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("ARTICLEGUID", item.getAsJsonObject().get("ArticleGuid").getAsString());
                    intent.putExtra("CALLER_FEATURENAME", featureName);
                    App.getInstance().startActivity(intent);
                    // Returning false keeps the map's default marker click behaviour in addition
                    // to opening the detail screen.
                    return false;
                }
            });

            // If no point was included, for example with no location and no located places, build
            // throws, the catch below handles it, and the camera stays where it was.
            LatLngBounds bounds = builder.build();
            // The padding is 10% of the display width, so a 1080 px wide display gives 108 px on
            // each side.
            int padding = (int) (App.getInstance().DisplayWidth * 0.1);
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);

            mMap.animateCamera(cu);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setUpListView() {
        try {
            // If the adapter throws NoDataException, the list keeps whatever adapter it had
            // before.
            BranchesMapListAdapter adapter = new BranchesMapListAdapter(featureName, places);
            listView.setAdapter(adapter);
        } catch (NoDataException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    private void setPlaces() {
        // The latitude, longitude and name keys come from this module's config, and
        // currentLocation may still be null here.
        PlaceCreator creator = new PlaceCreator(
                PEConfigReader.getModuleByString(featureName)
                        .getString("Latitude"),
                PEConfigReader.getModuleByString(featureName)
                        .getString("Longitude"),
                PEConfigReader.getModuleByString(featureName)
                        .getString("Name"),
                currentLocation);
        List<Place> places = creator.create(items);
        // Sorting uses Place's own ordering, and setUpMap relies on index 0 of this order when
        // framing the camera around the user.
        Collections.sort(places);
        this.places = places;
    }

    @Subscribe
    public void gpsLocationStateChanged(GpsLocationChangedEvent event) {
        if (event == null) {
            return;
        }

        // The location is refreshed only when GPS was switched on, the activity is alive and not
        // finishing, and this fragment's menu is visible.
        if (event.isOn && getActivity() != null && !getActivity().isFinishing() && isMenuVisible()) {
            refreshLocation();
        }
    }

    @Override
    public void onRefresh() {
        // Start the data service after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                callServiceShowProgress();
            }
        }, 300);
    }

    public void callServiceShowProgress() {
        dataServiceIntent = new Intent(getActivity(), PEDataService.class);
        dataServiceIntent.setAction("de.rennemex.actions.ACTION_GET_MODULE_DATA");
        dataServiceIntent.putExtra("MODULENAME", featureName);
        dataServiceIntent.putExtra("MODULETYPE", featureType.name());
        dataServiceIntent.putExtra("MODULE_ALWAYS_UPDATE", true);
        // Stopping before starting makes the service begin again with this intent.
        // MODULE_ALWAYS_UPDATE asks it to fetch fresh data.
        getActivity().stopService(dataServiceIntent);
        getActivity().startService(dataServiceIntent);
    }

    @Subscribe
    public void dataLoaded(final ModuleDataLoadEvent event) {
        // The event may arrive on any thread, so the cache read and view updates are posted to the
        // UI thread.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // An event applies only when both its feature type and feature name match this
                // fragment. A non-null model for another module returns early and leaves the
                // spinner running.
                if (event.model != null &&
                        event.model.getFeatureType().equals(featureType.name()) &&
                        event.model.getFeatureName().equals(featureName)) {

                    items = CacheUtil.getFeatureOrNull(Feature.Branches, featureName);

                    // Before the map is ready, only items is updated. The onMapReady path then
                    // picks up the new data through refreshLocation.
                    if (mMap != null) {
                        refreshLocation();
                    }
                } else if (event.model != null) {
                    return;
                }

                // The refresh spinner is cleared for this module's event and for a failed load.
                swipeLayout.setRefreshing(false);
            }
        });
    }
}
