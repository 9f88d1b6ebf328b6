/*
 * Shows an indoor map of one configured building, lets the user step between its floors, and opens
 * a detail or navigation screen when a tapped zone on the shown floor matches a cached item.
 * onCreateView reads the module's config values and cached items. The first onResume builds the
 * library and surface and adds the surface as a child fragment. The buildingLoaded callback then
 * registers for surface clicks, collects the floor levels and shows the floor arrows; arrow clicks
 * and changedFloor keep floorLevel in step with the surface. onClick fetches zones asynchronously,
 * keeps those on the tapped floor, and matches the hit zone's name against a configured field of
 * the cached items.
 */
package de.rennemex.mlfbase.features.indoors.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.norlavik.library.IndoorsException;
import com.norlavik.library.IndoorsFactory;
import com.norlavik.library.IndoorsLocationListener;
import com.norlavik.library.callbacks.LoadingBuildingStatus;
import com.norlavik.library.callbacks.ZoneCallback;
import com.norlavik.library.model.Building;
import com.norlavik.library.model.Floor;
import com.norlavik.library.model.Zone;
import com.norlavik.shared.Coordinate;
import com.norlavik.surface.library.DefaultSurfacePainterConfiguration;
import com.norlavik.surface.library.IndoorsSurface;
import com.norlavik.surface.library.IndoorsSurfaceFactory;
import com.norlavik.surface.library.IndoorsSurfaceFragment;
import com.norlavik.surface.library.SurfacePainterConfiguration;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.features.indoors.IndoorDetailsActivity;
import de.rennemex.mlfbase.features.indoors.IndoorNavigationActivity;
import de.rennemex.mlfbase.features.indoors.IndoorsActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class IndoorsOverviewMapFragment extends IndoorsFragment
        implements IndoorsLocationListener, IndoorsSurface.OnSurfaceClickListener {
    private IndoorsSurfaceFragment indoorsSurfaceFragment;

    private ProgressBarHandler progressDialog;

    private ImageButton arrowUp;
    private ImageButton arrowDown;

    /**
     * Cached items for this feature; null when nothing is cached for it.
     */
    private JsonArray items;
    protected String featureName;

    /**
     * Config values for the library connection and zone matching, read once per onCreateView from
     * the module named by featureName.
     */
    private String ApiKey;
    private long BuildingId;
    private int TargetMarkerColor;
    private String ZoneIdField;

    /**
     * Lets initFloors take the building's current floor only once, so a later call does not
     * overwrite a level the user has already chosen.
     */
    private boolean floorLevelInitialized = false;
    /**
     * 0 until the building reports its current floor in initFloors; kept when the view is made
     * again for the kept surface.
     */
    private int floorLevel;
    /**
     * Floor levels in ascending order, filled once by initFloors; the arrows move by index in this
     * list, not by level plus or minus one.
     */
    private ArrayList<Integer> allFloorLevels;
    /**
     * Compared against a lowercased value, so "Ja" or "YES" both count as true.
     */
    private List<String> trueStrings = Arrays.asList("true", "ja", "yes", "1");

    public IndoorsOverviewMapFragment() {}

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires arguments carrying featureName; every config lookup below and shouldShowDetails
        // depend on it.
        featureName = getArguments().getString("featureName");
        View view = inflater.inflate(R.layout.fragment_indoors_map, container, false);

        arrowUp = (ImageButton) view.findViewById(R.id.top_nav);
        arrowDown = (ImageButton) view.findViewById(R.id.bottom_nav);

        ApiKey = PEConfigReader.getModuleByString(featureName).getString("IndoorsApiKey");
        BuildingId = PEConfigReader.getModuleByString(featureName).getLong("IndoorsBuildingId");
        ZoneIdField = PEConfigReader.getModuleByString(featureName).getString("IndoorsZoneIdField");
        TargetMarkerColor = PEConfigReader.getModuleByString(featureName).getColorAsInt("TargetMarkerColor");

        arrowUp.setColorFilter(
                PEConfigReader.getModuleByString(featureName).getColorAsInt("FloorChangerColor"));
        arrowDown.setColorFilter(
                PEConfigReader.getModuleByString(featureName).getColorAsInt("FloorChangerColor"));

        arrowUp.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Changes the level first, so the visibility refresh reads the new index.
                        setFloorLevel(true);
                        updateChangeFloorButtons();
                    }
                });

        arrowDown.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setFloorLevel(false);
                        updateChangeFloorButtons();
                    }
                });

        // The arrows stay hidden until buildingLoaded has filled allFloorLevels. This keeps
        // setFloorLevel from running while that list is still null.
        arrowUp.setVisibility(View.GONE);
        arrowDown.setVisibility(View.GONE);

        items = CacheUtil.getFeatureOrNull(Feature.IndoorNavigation, featureName);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {}

    /**
     * The progress bar shown here is hidden by buildingLoaded, changedFloor, onError or onStop,
     * whichever runs first.
     */
    private void continueLoading() {
        this.progressDialog = new ProgressBarHandler(getActivity());
        progressDialog.show();
        IndoorsFactory.Builder indoorsBuilder = initializeIndoorsLibrary();
        this.indoorsSurfaceFragment = initializeIndoorsSurface(indoorsBuilder);
        setSurfaceFragment(this.indoorsSurfaceFragment);
    }

    private IndoorsFactory.Builder initializeIndoorsLibrary() {
        IndoorsFactory.Builder indoorsBuilder = new IndoorsFactory.Builder();
        indoorsBuilder.setContext(getActivity());
        indoorsBuilder.setApiKey(this.ApiKey);
        indoorsBuilder.setBuildingId(this.BuildingId);
        // Registers this fragment with the library, which sends it the callbacks implemented
        // below, such as buildingLoaded and changedFloor.
        indoorsBuilder.setUserInteractionListener(this);

        return indoorsBuilder;
    }

    private IndoorsSurfaceFragment initializeIndoorsSurface(IndoorsFactory.Builder indoorsBuilder) {
        IndoorsSurfaceFactory.Builder surfaceBuilder = new IndoorsSurfaceFactory.Builder();
        surfaceBuilder.setIndoorsBuilder(indoorsBuilder);
        SurfacePainterConfiguration configuration =
                DefaultSurfacePainterConfiguration.getConfiguration();
        surfaceBuilder.setSurfacePainterConfiguration(configuration);

        return surfaceBuilder.build();
    }

    private void setSurfaceFragment(IndoorsSurfaceFragment indoorsFragment) {
        // The Handler is bound to the calling thread's looper. Posting defers the child
        // transaction until after the current lifecycle callback returns.
        Handler handler = new Handler();
        final IndoorsSurfaceFragment finalIndoorsFragment = indoorsFragment;
        handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        FragmentTransaction transaction =
                                getChildFragmentManager().beginTransaction();
                        transaction.add(
                                R.id.fragment_placeholder, finalIndoorsFragment, "indoors");
                        // With the transaction on the back stack, a back press removes the surface
                        // fragment before it leaves this screen.
                        transaction.addToBackStack("indoors");
                        transaction.commit();
                    }
                });
    }

    /**
     * Builds the library builder, surface fragment and progress bar on the first resume; the
     * surface fragment, kept as a child, serves the later ones.
     */
    @Override
    public void onResume() {
        // Only the first resume creates the surface. Later resumes reuse the child fragment, whose
        // registered click listener onStop has removed.
        super.onResume();
        if (this.indoorsSurfaceFragment == null) {
            continueLoading();
        }
    }

    @Override
    public void positionUpdated(Coordinate coordinate, int i) {}

    @Override
    public void loadingBuilding(LoadingBuildingStatus loadingBuildingStatus) {}

    @Override
    public void buildingLoaded(Building building) {
        /* registers for surface clicks / user interactions
         * NOTE: be sure to remove a registered click listener again
         * to avoid memory leaks in your Android application!
         */
        this.indoorsSurfaceFragment.registerOnSurfaceClickListener(this);

        // initFloors must run before updateChangeFloorButtons, which calls indexOf on
        // allFloorLevels and would throw while that list is null.
        initFloors();
        updateChangeFloorButtons();
        hideProgressDialog();
    }

    @Override
    public void leftBuilding(Building building) {}

    @Override
    public void buildingReleased(Building building) {}

    @Override
    public void orientationUpdated(float v) {}

    @Override
    public void enteredZones(List<Zone> list) {}

    @Override
    public void buildingLoadingCanceled() {}

    @Override
    public void onClick(final Coordinate coordinate) {
        // Copies items and the level at tap time, so the asynchronous zone callback uses them even
        // if the floor changes meanwhile.
        final JsonArray itms = this.items;
        final int level = this.floorLevel;
        IndoorsFactory.getInstance()
                .getZones(
                        this.indoorsSurfaceFragment.getBuilding(),
                        new ZoneCallback() {
                            public void setZones(ArrayList allZones) {
                                // For example, a tap on level 2 in a building with zones on levels
                                // 0 to 2 keeps only the level-2 zones.
                                final ArrayList<Zone> zones = filterZonesForLevel(allZones, level);

                                if (zones.size() == 0) {
                                    return;
                                }

                                Zone zone = getSelectedZone(zones, coordinate);
                                if (zone != null) {
                                    // The zone's name must equal the value of the ZoneIdField
                                    // property in one of the cached items.
                                    String id = zone.getName();
                                    int jsonIndex =
                                            JsonUtils.findItemIndexByField(
                                                    itms, ZoneIdField, id);
                                    // Rejects the negative not-found result and any index past the
                                    // end of the array.
                                    if (jsonIndex < 0 || jsonIndex > itms.size() - 1) {
                                        return;
                                    }
                                    boolean showDetails =
                                            IndoorsOverviewMapFragment.this.shouldShowDetails(
                                                    jsonIndex, itms);
                                    Class activityClass =
                                            showDetails
                                                    ? IndoorDetailsActivity.class
                                                    : IndoorNavigationActivity.class;

                                    Intent intent =
                                            new Intent(App.getInstance(), activityClass);
                                    // Starting from the application context rather than an
                                    // activity requires FLAG_ACTIVITY_NEW_TASK.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra(
                                            "ARTICLEGUID",
                                            itms.get(jsonIndex)
                                                    .getAsJsonObject()
                                                    .get("ArticleGuid")
                                                    .getAsString());
                                    intent.putExtra("CALLER_FEATURENAME", featureName);
                                    intent.putExtra(
                                            "CALLER_CLASSNAME",
                                            IndoorsActivity.class.toString());
                                    intent.putExtra("COORDINATE", coordinate);

                                    App.getInstance().startActivity(intent);
                                }
                            }
                        });
    }

    /**
     * Returns true only when the item's configured field holds one of trueStrings, ignoring case.
     * "Yes" opens details; "no" or a missing field opens navigation.
     */
    private boolean shouldShowDetails(int itemIndex, JsonArray items) {
        if (items == null || items.isJsonNull()) {
            return false;
        }
        String showDetailsField =
                PEConfigReader.getModuleByString(featureName).getString("ShouldShowDetailsField");
        JsonElement element = items.get(itemIndex).getAsJsonObject().get(showDetailsField);
        return element != null
                && element.getAsString() != null
                && this.trueStrings.contains(element.getAsString().toLowerCase());
    }

    /**
     * Builds a new list in the input order; a null or empty input gives an empty list, which makes
     * onClick return early.
     */
    private ArrayList<Zone> filterZonesForLevel(ArrayList<Zone> zones, int level) {
        ArrayList<Zone> z = new ArrayList<>();
        if (zones == null || zones.isEmpty()) {
            return z;
        }

        for (Zone zone : zones) {
            if (zone.getFloorLevel() == level) {
                z.add(zone);
            }
        }
        return z;
    }

    /**
     * Returns the first zone in list order that contains the coordinate, so the earlier zone wins
     * where zones overlap. Returns null when the tap hits no zone.
     */
    private Zone getSelectedZone(ArrayList<Zone> zones, Coordinate coordinate) {
        for (Iterator it = zones.iterator(); it.hasNext(); ) {
            Zone zone = (Zone) it.next();
            if (zone.containsPosition(coordinate)) {
                return zone;
            }
        }
        return null;
    }

    @Override
    public void onStop() {
        super.onStop();
        hideProgressDialog();
        // Undoes the registration made in buildingLoaded. The surface is non-null here because
        // onResume creates it before any stop.
        this.indoorsSurfaceFragment.removeOnSurfaceClickListener(this);
    }

    @Override
    public void onError(IndoorsException e) {
        hideProgressDialog();
    }

    /**
     * Fills allFloorLevels only while it is empty, so repeated calls from changedFloor do nothing
     * once levels exist. If the building or its floors are not available yet, the list stays empty
     * and the next call tries again. Example: floors reported as 2, 0, 1 are stored as [0, 1, 2].
     */
    private void initFloors() {
        if (this.allFloorLevels == null || this.allFloorLevels.isEmpty()) {
            if (this.allFloorLevels == null) {
                this.allFloorLevels = new ArrayList();
            }
            Floor f = this.indoorsSurfaceFragment.getCurrentFloor();
            if (f != null && !this.floorLevelInitialized) {
                this.floorLevel = f.getLevel();
                this.floorLevelInitialized = true;
            }
            Building building = this.indoorsSurfaceFragment.getBuilding();
            if (building != null) {
                ArrayList<Floor> allFloors = building.getFloors();
                if (allFloors != null) {
                    for (Floor floor : allFloors) {
                        this.allFloorLevels.add(floor.getLevel());
                    }
                    Collections.sort(this.allFloorLevels);
                }
            }
        }
    }

    /**
     * Takes the level reported by the library first, then makes sure the floor list exists before
     * the arrows are refreshed against that level.
     */
    public void changedFloor(int i, String s) {
        this.floorLevel = i;
        initFloors();
        updateChangeFloorButtons();
        hideProgressDialog();
    }

    /**
     * Both arrows are hidden first, then shown according to the index. With [0, 1, 2], level 0
     * shows only up, level 2 shows only down, and a level missing from the list shows neither.
     */
    private void updateChangeFloorButtons() {
        arrowUp.setVisibility(View.GONE);
        arrowDown.setVisibility(View.GONE);
        int currIndex = this.allFloorLevels.indexOf(floorLevel);
        if (currIndex != -1) {
            if (currIndex < this.allFloorLevels.size() - 1) {
                arrowUp.setVisibility(View.VISIBLE);
            }

            if (currIndex > 0) {
                arrowDown.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Does nothing if the current level is not in the list. Moving by index skips gaps: with [-1,
     * 0, 3], up from 0 goes to 3. At either end the level stays the same, but the surface is still
     * set and redrawn.
     */
    private void setFloorLevel(boolean isUp) {
        int currIndex = this.allFloorLevels.indexOf(floorLevel);
        if (currIndex == -1) {
            return;
        }
        int newFloorLevel = floorLevel;
        if (isUp) {
            if (currIndex < this.allFloorLevels.size() - 1) {
                newFloorLevel = this.allFloorLevels.get(currIndex + 1);
            }
        } else if (currIndex > 0) {
            newFloorLevel = this.allFloorLevels.get(currIndex - 1);
        }
        floorLevel = newFloorLevel;
        this.indoorsSurfaceFragment.setFloor(floorLevel);
        this.indoorsSurfaceFragment.updateSurface();
    }

    private void hideProgressDialog() {
        // The progress bar is null until continueLoading has run, for example when an error comes
        // before the first resume.
        if (this.progressDialog != null) {
            this.progressDialog.hide();
        }
    }
}
