package de.rennemex.mlfbase.features.settings;

import android.content.Context;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;

/**
 * Preference row that shows a single button instead of the standard preference layout.
 */
public class ButtonPreference extends Preference {

    private String text;
    private View.OnClickListener clickListener;

    public ButtonPreference(Context context) {
        super(context);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void SetOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // Text, enabled state and listener are applied on every call, as the list may hand in a
        // row that another button preference showed.
        if (convertView == null) {
            // Create a new View and inflate the button layout
            convertView = LayoutInflater.from(App.getInstance()).inflate(R.layout.button_preference, parent, false);
        }

        final Button btn = (Button) convertView.findViewById(R.id.button_preference);
        // Set the text for the button
        btn.setText(text);
        btn.setEnabled(isEnabled());
        btn.setOnClickListener(clickListener);
        return convertView;
    }

}
