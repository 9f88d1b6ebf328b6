/*
 * Shows an indoor map for one configured building and draws a route from the user's tracked
 * position to a destination. onCreate reads the feature's config and the selected item, then runs
 * a permission and location-settings chain; that chain ends in continueLoading, which builds the
 * library and surface objects and attaches the map fragment. The library's listener callbacks then
 * drive routing: a position update or a loaded building each try to draw a route. The route is
 * drawn only once the user position, the destination and the Indoors instance are all non-null.
 * Floor changes add or remove the destination marker so that it appears only on the destination's
 * floor.
 */
package de.rennemex.mlfbase.features.indoors;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.norlavik.library.Indoors;
import com.norlavik.library.IndoorsException;
import com.norlavik.library.IndoorsFactory;
import com.norlavik.library.IndoorsLocationListener;
import com.norlavik.library.callbacks.LoadingBuildingStatus;
import com.norlavik.library.callbacks.RoutingCallback;
import com.norlavik.library.callbacks.ZoneCallback;
import com.norlavik.library.model.Building;
import com.norlavik.library.model.Zone;
import com.norlavik.shared.Coordinate;
import com.norlavik.surface.library.DefaultSurfacePainterConfiguration;
import com.norlavik.surface.library.IndoorsSurfaceFactory;
import com.norlavik.surface.library.IndoorsSurfaceFragment;
import com.norlavik.surface.library.SurfacePainterConfiguration;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseFragmentActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IndoorNavigationActivity extends BaseFragmentActivity implements IndoorsLocationListener {
    /**
     * Request codes that tell the permission dialog's result apart from the return from the
     * location settings screen.
     */
    public static final int REQUEST_CODE_PERMISSIONS = 34168;
    public static final int REQUEST_CODE_LOCATION = 58774;
    private String apiKey;
    private long buildingId;
    /**
     * Comes from the intent and may be null; in that case it is later set to the centre of the
     * matching zone, if one is found.
     */
    private Coordinate destPosition;
    private String destZoneName;
    /**
     * Kept at 1 when the item's level field does not parse as an integer.
     */
    private int destFloorLevel = 1;
    /**
     * Floor currently shown on the surface, updated by changedFloor; it is compared with
     * destPosition.z to decide whether the marker belongs on screen.
     */
    private int floorLevel = 0;
    private Bitmap endRouteImage;
    private IndoorsSurfaceFragment indoorsSurfaceFragment;
    protected String featureName;
    private JsonObject item;
    private OsagIndoorsSurfaceOverlay overlay;
    private ProgressBarHandler progressDialog;
    private int routeColor;
    private int targetMarkerColor;
    /**
     * Stays null until the first positionUpdated callback, so routing cannot start earlier.
     */
    private Coordinate userPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get the feature
        this.featureName = getIntent().getStringExtra("CALLER_FEATURENAME");

        // get the config
        this.apiKey = PEConfigReader.getModuleByString(featureName).getString("IndoorsApiKey");
        this.buildingId = PEConfigReader.getModuleByString(featureName).getLong("IndoorsBuildingId");
        this.routeColor = PEConfigReader.getModuleByString(this.featureName).getColorAsInt("RouteColor");
        this.targetMarkerColor = PEConfigReader.getModuleByString(this.featureName).getColorAsInt("TargetMarkerColor");

        getActionBar().setDisplayHomeAsUpEnabled(true);

        this.destPosition = (Coordinate) getIntent().getExtras().getSerializable("COORDINATE");
        GA.trackView(
                PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"),
                PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics") +
                        MLFGaIntStrings.IndoorNavigationNaviScreenSuffix,
                PEConfigReader.getModuleByString(featureName).getString("Title") +
                        MLFGaIntStrings.IndoorNavigationNaviScreenSuffix);
        JsonArray items = CacheUtil.getFeatureOrNull(Feature.IndoorNavigation, featureName);
        this.item = JsonUtils.findItemByArticleGuid(items, getIntent().getStringExtra("ARTICLEGUID"));
        // The config names which field of the item holds the title; item comes from the cached
        // feature data, looked up by the ARTICLEGUID extra.
        setTitle(item.get(PEConfigReader.getModuleByString(featureName).getString("DetailsTitleField")).getAsString());

        // get zone name
        this.destZoneName = JsonUtils.getString(
                this.item,
                PEConfigReader.getModuleByString(featureName).getString("IndoorsZoneIdField"));
        // get level / floor information
        try {
            // The level is read as a string and parsed; a non-numeric value is caught and logged,
            // leaving destFloorLevel at its default.
            String srtLevel = JsonUtils.getString(
                    this.item,
                    PEConfigReader.getModuleByString(featureName).getString("IndoorsLevelIdField"));
            destFloorLevel = Integer.parseInt(srtLevel);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }

        Bitmap bm = BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.ic_location_place);
        // The place icon is tinted with the configured marker colour once here and reused each
        // time the overlay is created.
        this.endRouteImage = DrawableUtil.changeBitmapColor(bm, this.targetMarkerColor);

        // Loading of the map is deferred until permissions and location providers have been
        // checked; every branch of that chain ends in continueLoading.
        requestPermissionsFromUser();
    }

    private void requestPermissionsFromUser() {
        // For >= Android M we need to get permission for bluetooth and location
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheckForLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

            if(permissionCheckForLocation != PackageManager.PERMISSION_GRANTED) {
                // The answer arrives asynchronously in onRequestPermissionsResult.
                requestPermissions(new String[]{ Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_PERMISSIONS);
            } else {
                checkLocationIsEnabled();
            }
        } else {
            continueLoading();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch(requestCode) {
            case REQUEST_CODE_PERMISSIONS: {
                // Any single denied result stops processing. With an empty grantResults array the
                // loop does nothing and the flow falls through to the location check.
                for(int result: grantResults) {
                    if(result == PackageManager.PERMISSION_DENIED) {
                        // When a rationale should be shown, the user gets a short explanation and
                        // is asked again; otherwise the whole task is closed, because the map
                        // cannot work without location access.
                        if(shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            Toast.makeText(this, "Location is used for Bluetooth location", Toast.LENGTH_SHORT).show();
                            requestPermissionsFromUser();
                        } else {
                            Toast.makeText(this, "Cannot continue without permissions.", Toast.LENGTH_SHORT).show();
                            finishAffinity();
                        }

                        // Returning here keeps checkLocationIsEnabled from running after a denial.
                        return;
                    }
                }
                checkLocationIsEnabled();
            }
        }
    }

    private void checkLocationIsEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            boolean isNetworkLocationProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean isGPSLocationProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // Only when both GPS and network providers are off is the user sent to the system
            // settings; one enabled provider is enough to continue.
            if(!isGPSLocationProviderEnabled && !isNetworkLocationProviderEnabled) {
                Toast.makeText(this, "Location is off, enable it in system settings.", Toast.LENGTH_LONG).show();
                Intent locationInSettingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // On return, onActivityResult runs the check again, so this repeats until a
                // provider is on.
                startActivityForResult(locationInSettingsIntent, REQUEST_CODE_LOCATION);
            } else {
                continueLoading();
            }
        } else {
            continueLoading();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case REQUEST_CODE_LOCATION:
                // The result code is ignored; the providers' actual state decides whether loading
                // continues or the settings screen opens again.
                checkLocationIsEnabled();
        }
    }

    /**
     * Show progress and set up the indoors surface.
     */
    private void continueLoading() {
        // The progress indicator is hidden later by buildingLoaded, changedFloor, onError, a
        // routing error or onStop.
        this.progressDialog = new ProgressBarHandler(this);
        this.progressDialog.show();

        IndoorsFactory.Builder indoorsBuilder = initializeIndoorsLibrary();
        this.indoorsSurfaceFragment = initializeIndoorsSurface(indoorsBuilder);

        setSurfaceFragment(this.indoorsSurfaceFragment);
    }

    /**
     * Configure and create IndoorFactory.
     *
     * @return indoorsBuilder builder
     */
    private IndoorsFactory.Builder initializeIndoorsLibrary() {

        IndoorsFactory.Builder indoorsBuilder = new IndoorsFactory.Builder();
        indoorsBuilder.setContext(this);
        indoorsBuilder.setApiKey(apiKey);
        indoorsBuilder.setBuildingId(buildingId);

        // Registers this activity as the listener, so positionUpdated, buildingLoaded,
        // changedFloor and the other callbacks below are delivered here.
        indoorsBuilder.setUserInteractionListener(this);

        return indoorsBuilder;
    }

    /**
     * Configure and create IndoorsSurfaceFragment
     *
     * @param indoorsBuilder builder of the indoors library
     * @return indoorsSurfaceFragment
     */
    private IndoorsSurfaceFragment initializeIndoorsSurface(IndoorsFactory.Builder indoorsBuilder) {
        IndoorsSurfaceFactory.Builder surfaceBuilder = new IndoorsSurfaceFactory.Builder();
        surfaceBuilder.setIndoorsBuilder(indoorsBuilder);

        SurfacePainterConfiguration configuration = DefaultSurfacePainterConfiguration.getConfiguration();
        // Only the route path colour is changed from the library's default painter configuration.
        configuration.getRoutingPathPaintConfiguration().setColor(this.routeColor);
        surfaceBuilder.setSurfacePainterConfiguration(configuration);

        return surfaceBuilder.build();
    }

    /**
     * Add the surface fragment to the content view.
     */
    private void setSurfaceFragment(final IndoorsSurfaceFragment indoorsFragment) {
        Handler handler = new Handler();
        // The transaction is posted to this thread's message queue, so it runs after the current
        // call chain returns instead of inside it.
        handler.post(new Runnable() {

            @Override
            public void run() {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                // A surface restored after the activity was recreated is replaced by the new one.
                Fragment existing = getSupportFragmentManager().findFragmentByTag("indoors");
                if (existing != null) {
                    transaction.remove(existing);
                }

                // Added over the whole content area under the tag that the lookup above searches
                // for.
                transaction.add(android.R.id.content, indoorsFragment, "indoors");

                transaction.commit();
            }
        });
    }

    @Override
    public void positionUpdated(Coordinate userPosition, int accuracy) {
        this.userPosition = userPosition;
        // Each position update retries routing, which recomputes the route from the new position.
        getUserPositionAndDisplayRoute();
    }

    @Override
    public void loadingBuilding(LoadingBuildingStatus loadingBuildingStatus) {

    }

    @Override
    public void buildingLoaded(Building building) {
        // Routing is attempted as soon as the building is ready; it does nothing until a user
        // position is known.
        getUserPositionAndDisplayRoute();
        hideProgressDialog();
    }

    /**
     * Set route between source and destination coordinates
     */
    private void displayRoute() {
        final Coordinate start = this.userPosition;
        final Coordinate end = this.destPosition;
        final Indoors indoors = this.indoorsSurfaceFragment.getIndoors();
        // Returns quietly while any input is missing; a later positionUpdated or buildingLoaded
        // call will try again.
        if (indoors == null || start == null || end == null) {
            return;
        }
        indoors.getRouteAToB(start, end, new RoutingCallback() {

            @Override
            public void onError(IndoorsException indoorsException) {
                hideProgressDialog();
            }

            @Override
            public void setRoute(ArrayList<Coordinate> route) {
                // The marker is added before the path is set, and only if the destination is on
                // the current floor.
                addOverlay();
                indoorsSurfaceFragment.getSurfaceState().setRoutingPath(route);
                // Setting the routing path in the surface state does not redraw by itself;
                // updateSurface makes the new path visible.
                indoorsSurfaceFragment.updateSurface();
            }
        });
    }

    /**
     * this method support Drawing route to static coordinate or selected zone name
     */
    private void getUserPositionAndDisplayRoute() {

        // A known destination skips the zone lookup. Once a zone centre has been stored in
        // destPosition, later updates also take this branch.
        if (this.destPosition != null) {
            displayRoute();
        } else {
            IndoorsFactory.getInstance().getZones(indoorsSurfaceFragment.getBuilding(), new ZoneCallback() {
                @Override
                public void setZones(final ArrayList zones) {
                    // An empty zone list leads to no route at all. If the zone name is empty or no
                    // zone matches, displayRoute is still called but returns because destPosition
                    // is null.
                    if (zones.size() != 0) {
                        if (!TextUtils.isEmpty(IndoorNavigationActivity.this.destZoneName)) {
                            Zone selectedZone = getSelectedZone(zones, IndoorNavigationActivity.this.destZoneName, IndoorNavigationActivity.this.destFloorLevel);
                            if (selectedZone != null) {
                                //Draw route to center point of the zone
                                IndoorNavigationActivity.this.destPosition = getCenterPoint(selectedZone.getZonePoints());
                            }
                        }
                        displayRoute();
                    }
                }
            });
        }
    }

    /**
     * Returns the first zone whose name and floor both match, or null. The caller makes sure
     * destination is non-empty, so equals is never called on null.
     */
    private Zone getSelectedZone(ArrayList<Zone> arrayList, String destination, int floorLevel) {
        for (Zone zone : arrayList) {
            if (destination.equals(zone.getName()) && zone.getFloorLevel() == floorLevel) {
                return zone;
            }
        }
        return null;
    }

    /**
     * Return the center point of the given points.
     *
     * @return the center point, or null if there are no points
     */
    private Coordinate getCenterPoint(List<Coordinate> zonePoints) {
        // Coordinates are summed and divided as ints, so the result is truncated. For corners
        // (0,0), (10,0), (10,5), (0,5) the sums are 20 and 10; dividing by 4 gives 5 and 2, since
        // 2.5 truncates. The floor is taken from the first point.
        if (zonePoints != null && !zonePoints.isEmpty()) {
            int x = 0;
            int y = 0;
            for (Coordinate zonePoint : zonePoints) {
                x += zonePoint.x;
                y += zonePoint.y;
            }
            x = x / zonePoints.size();
            y = y / zonePoints.size();
            return new Coordinate(x, y, zonePoints.get(0).z);
        }
        return null;
    }

    @Override
    public void enteredZones(List<Zone> zones) {

    }

    /**
     * Remove the overlay when the activity is stopped
     */
    @Override
    protected void onStop() {
        super.onStop();
        // The overlay reference is cleared so that addOverlay creates a fresh marker later instead
        // of assuming the old one is still attached.
        if (this.overlay != null) {
            this.indoorsSurfaceFragment.removeOverlay(this.overlay);
            this.indoorsSurfaceFragment.updateSurface();
            this.overlay = null;
        }
        hideProgressDialog();
    }

    @Override
    public void buildingReleased(Building building) {

    }

    /**
     * Back navigation handling
     */
    @Override
    public void onBackPressed() {
        // The caller's class name passed in the intent chooses which screen to reopen; unknown or
        // missing callers get the default back behaviour.
        if(IndoorsActivity.class.toString().equals(getIntent().getStringExtra("CALLER_CLASSNAME"))){
            Intent intent = new Intent(App.getInstance(), IndoorsActivity.class);
            intent.putExtra("CALLER_FEATURENAME", this.featureName);
            intent.putExtra("CALLER_CLASSNAME", IndoorNavigationActivity.class.toString());
            startActivity(intent);
        } else if(IndoorDetailsActivity.class.toString().equals(getIntent().getStringExtra("CALLER_CLASSNAME"))){
            Intent intent = new Intent(App.getInstance(), IndoorDetailsActivity.class);
            intent.putExtra("CALLER_FEATURENAME", this.featureName);
            intent.putExtra("CALLER_CLASSNAME", IndoorNavigationActivity.class.toString());
            intent.putExtra("ARTICLEGUID", getIntent().getStringExtra("ARTICLEGUID"));
            // Passes the current destination, which may be the zone centre computed here rather
            // than the coordinate originally received.
            intent.putExtra("COORDINATE", destPosition);
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onError(IndoorsException indoorsException) {
        hideProgressDialog();
    }

    @Override
    public void orientationUpdated(float v) {

    }

    @Override
    public void changedFloor(int floorLevel, String s) {
        // The floor must be stored before the overlay calls, because both compare the
        // destination's floor with this value.
        this.floorLevel = floorLevel;
        // Removing first drops a marker left from another floor; addOverlay then attaches one only
        // if the new floor matches and none is attached.
        removeOverlay();
        addOverlay();
        hideProgressDialog();
    }


    /**
     * Remove the destination marker when the destination is not on the current floor
     */
    private void removeOverlay() {
        // Does nothing while there is no destination or while it lies on the shown floor.
        if(this.destPosition != null && this.destPosition.z != this.floorLevel) {
            if (this.overlay != null) {
                this.indoorsSurfaceFragment.removeOverlay(this.overlay);
                this.indoorsSurfaceFragment.updateSurface();
                this.overlay = null;
            }
        }
    }

    /**
     * Add the destination marker when the destination is on the current floor
     */
    private void addOverlay() {
        if(this.destPosition != null && this.destPosition.z == this.floorLevel) {
            // The null check stops a second marker being added when both setRoute and changedFloor
            // call this.
            if (this.overlay == null) {
                this.overlay = new OsagIndoorsSurfaceOverlay(this.destPosition, this.endRouteImage);
                this.indoorsSurfaceFragment.addOverlay(this.overlay);
                this.indoorsSurfaceFragment.updateSurface();
            }
        }
    }

    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.hide();
        }
    }

    @Override
    public void buildingLoadingCanceled() {

    }

    @Override
    public void leftBuilding(Building building) {

    }
}
