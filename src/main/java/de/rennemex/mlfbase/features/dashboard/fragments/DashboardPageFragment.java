/*
 * Shows one dashboard page as a three-column grid of icons, whose list PEConfigReader returns for
 * the page index that newInstance stores in the arguments. onCreateView sets grid spacing and side
 * padding from the configured margin, builds the adapter and hides the info bar. When
 * BeaconsConfig is enabled and the device supports Bluetooth LE, initInfoText may show a hint bar
 * whose tap opens a dialog, and a YES result starts the matching settings screen. Each
 * ChatMessageReceivedEvent delivered through Otto makes the grid rebind its cells.
 */
package de.rennemex.mlfbase.features.dashboard.fragments;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseFragment;
import de.rennemex.mlfbase.bus.events.ChatMessageReceivedEvent;
import de.rennemex.mlfbase.features.dashboard.fragments.adapters.DashboardPageImagesAdapter;
import de.rennemex.mlfbase.features.settings.SettingsActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CheckUtil;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.alert_dialog.DialogResult;
import de.rennemex.mlfbase.utility.alert_dialog.DialogResultListener;
import de.rennemex.mlfbase.utility.config.BeaconsConfig;
import de.rennemex.mlfbase.utility.config.DashboardConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Page fragment to display a dashboard page.
 */
public class DashboardPageFragment extends BaseFragment implements View.OnClickListener {

    // Member variables
    private View view;
    /**
     * Created in onCreateView and used again by updateBadge to refresh the grid.
     */
    private DashboardPageImagesAdapter adapter;

    /**
     * Created in onCreateView; the hint texts and all three dialog methods read their strings from
     * it, so they depend on the view having been created first.
     */
    private BeaconsConfig beaconsConfig;
    private TextView infoText;

    public static DashboardPageFragment instance;

    /**
     * Factory method to create a new instance of this fragment.
     *
     * @param pageIndex Int to identify the page which should be shown.
     * @return Page fragment instance.
     */
    public static DashboardPageFragment newInstance(int pageIndex) {
        // Create the fragment
        DashboardPageFragment pageFragment = new DashboardPageFragment();

        // Create the arguments
        Bundle bundle = new Bundle();
        // This key must match the two getInt reads in onCreateView, which take the icon list and
        // adapter page from it.
        bundle.putInt("pageIndex", pageIndex);

        // Set the arguments and return the instance
        pageFragment.setArguments(bundle);
        return pageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_dashboard_page, container, false);

        // Bind the GridView programmatically
        GridView gridView = (GridView)view.findViewById(R.id.fragment_dashboard_page_page);

        // The same margin value is used for both spacings and for the left and right padding, so
        // the gaps between columns equal the gaps at the screen edges.
        gridView.setVerticalSpacing(App.getInstance().getDevicePixelsPercentOfWidth(DashboardConfig.getMarginPercent()));
        gridView.setHorizontalSpacing(App.getInstance().getDevicePixelsPercentOfWidth(DashboardConfig.getMarginPercent()));
        // The column count is fixed at three, whatever the number of icons on the page.
        gridView.setNumColumns(3);
        // Only horizontal padding is applied; top and bottom stay zero.
        gridView.setPadding( (App.getInstance().getDevicePixelsPercentOfWidth(DashboardConfig.getMarginPercent())), 0, (App.getInstance().getDevicePixelsPercentOfWidth(DashboardConfig.getMarginPercent())) , 0);

        Logger.LogDebug("DashboardPageFragment: onCreateView()");

        // Expects the fragment to be built by newInstance: without arguments, getArguments()
        // returns null and this call fails.
        final List<String> list = PEConfigReader.getDashboardIcons(getArguments().getInt("pageIndex"), getActivity());
        adapter = new DashboardPageImagesAdapter(getActivity(), list, getArguments().getInt("pageIndex"));
        gridView.setAdapter(adapter);

        infoText = (TextView) view.findViewById(R.id.info_window);
        // Hidden by default; only initInfoText can make it visible, and only when one of the
        // beacon prerequisites is missing.
        infoText.setVisibility(View.GONE);
        beaconsConfig = new BeaconsConfig();

        // Both conditions must hold, so devices without Bluetooth LE never see a beacon hint, even
        // with beacons enabled in the config.
        if (beaconsConfig.isEnabled() && CheckUtil.isBluetoothLeSupported())
            initInfoText();

        return view;
    }

    /**
     * Initialize the info text window
     */
    private void initInfoText() {
        //Check if every condition, e.g. available bluetooth, is okay and if not display a hint in an info window
        if(!App.preferences.getBoolean(App.Setting_BeaconsEnabledKey, false) ||
                !CheckUtil.isLocationServicesAvailable() ||
                !CheckUtil.isBluetoothAvailable()){
            // The bar takes its text and background colours from the App module's toolbar colours.
            infoText.setTextColor(PEConfigReader.getModule(Feature.App).getColorAsInt("ToolBarFontColor"));
            infoText.setBackground(new ColorDrawable(PEConfigReader.getModule(Feature.App).getColorAsInt("ToolBarBackColor")));
            // A time of day is set first, but each of the first three branches below replaces it
            // with a hint text.
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
            infoText.setText(dateFormat.format(new Date()));
            infoText.setVisibility(View.VISIBLE);
            // The order of checks sets the priority: location first, then Bluetooth, then the
            // app's beacon preference. For example, with both location and Bluetooth off, the
            // location hint is shown and its tap opens the location dialog.
            if(!CheckUtil.isLocationServicesAvailable()) {
                infoText.setText(beaconsConfig.getErrorLocationHint());
                infoText.setOnClickListener(v -> showLocationsServicesNotAvailable());
            } else if (!CheckUtil.isBluetoothAvailable()) {
                infoText.setText(beaconsConfig.getErrorBluetoothHint());
                infoText.setOnClickListener(v -> showBluetoothNotAvailable());
            } else if (!App.preferences.getBoolean(App.Setting_BeaconsEnabledKey, false)) {
                infoText.setText(beaconsConfig.getErrorBeaconsHint());
                infoText.setOnClickListener(v -> showBeaconsSettings());
            } else {
                // CheckUtil and the preference are queried again here, so if all three now pass,
                // the bar is hidden again instead of showing only the time.
                infoText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows a alert dialog to switch to the beacons settings of the app settings
     */
    private void showBeaconsSettings(){
        // Only DialogResult.YES opens the app's own SettingsActivity; any other result just lets
        // the dialog close.
        DialogResultListener dialogResultListener = dialogResult -> {
            if (dialogResult == DialogResult.YES) {
                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                startActivity(intent);
            }
        };

        // All three dialogs share the title and the two button texts; only the body text and the
        // YES action differ.
        AlertDialogHelper.showDialog(getActivity(),
                dialogResultListener,
                beaconsConfig.getErrorTitle(),
                beaconsConfig.getErrorBeaconsBody(),
                beaconsConfig.getSettingsButtonText(),
                beaconsConfig.getErrorButtonText());
    }

    /**
     * Shows a alert dialog to switch to the settings to activate the locations services
     */
    private void showLocationsServicesNotAvailable(){
        DialogResultListener dialogResultListener = dialogResult -> {
            if (dialogResult == DialogResult.YES) {
                // Opens the system location settings screen rather than an app screen.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        };

        AlertDialogHelper.showDialog(getActivity(),
                dialogResultListener,
                beaconsConfig.getErrorTitle(),
                beaconsConfig.getErrorLocationBody(),
                beaconsConfig.getSettingsButtonText(),
                beaconsConfig.getErrorButtonText());
    }

    /**
     * Shows a alert dialog to switch to the settings to activate bluetooth
     */
    private void showBluetoothNotAvailable(){
        DialogResultListener dialogResultListener = dialogResult -> {
            if (dialogResult == DialogResult.YES) {
                // Opens the system Bluetooth settings screen.
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(intent);
            }
        };

        AlertDialogHelper.showDialog(getActivity(),
                dialogResultListener,
                beaconsConfig.getErrorTitle(),
                beaconsConfig.getErrorBluetoothBody(),
                beaconsConfig.getSettingsButtonText(),
                beaconsConfig.getErrorButtonText());
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.Log("DashboardPageFragment: onResume()");
    }

    /**
     * Otto calls this for each posted ChatMessageReceivedEvent while the fragment is registered
     * with the bus.
     */
    @Subscribe
    public void updateBadge(ChatMessageReceivedEvent event) {
        // Skips the refresh when the fragment is detached or its activity is finishing. Otherwise,
        // invalidating the data set makes the GridView rebuild every cell, so badge counts are
        // drawn again.
        if (getActivity() != null && !getActivity().isFinishing()) {
             adapter.notifyDataSetInvalidated();
        }
    }
}
