/*
 * Builds a two-line row per library from two string-array resources, with the library in the first
 * line and its licence in the second, and records the screen view.
 */
package de.rennemex.mlfbase.features.licenselist;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseActivity;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the libraries the app ships, each with its licence. Opened from the legal notice.
 */
public class LicenseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);
        setTitle(R.string.license_title);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        String[] libraries = getResources().getStringArray(R.array.license_libraries);
        String[] licenses = getResources().getStringArray(R.array.license_names);
        List<Map<String, String>> rows = new ArrayList<>();
        // The arrays are paired by index, so license_names needs at least as many entries as
        // license_libraries, or licenses[i] throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < libraries.length; i++) {
            Map<String, String> row = new HashMap<>();
            row.put("library", libraries[i]);
            row.put("license", licenses[i]);
            rows.add(row);
        }
        ((ListView) findViewById(R.id.license_list)).setAdapter(new SimpleAdapter(this, rows,
                android.R.layout.simple_list_item_2, new String[]{"library", "license"},
                new int[]{android.R.id.text1, android.R.id.text2}));

        // The third value is the caller's TitleAnalytics, so the CALLER_FEATURENAME extra must
        // name a configured module.
        GA.trackView(MLFGaIntStrings.LicenseFeatureType, MLFGaIntStrings.LicenseScreenName,
                PEConfigReader.getModuleByString(getIntent().getStringExtra("CALLER_FEATURENAME")).getString("TitleAnalytics"));
    }
}
