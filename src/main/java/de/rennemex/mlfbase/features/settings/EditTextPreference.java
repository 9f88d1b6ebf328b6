/*
 * Text preference that shows a placeholder summary while its text is blank and, when its dialog
 * closes, writes the shown summary under a given key in a given SharedPreferences.
 */
package de.rennemex.mlfbase.features.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;

public class EditTextPreference extends android.preference.EditTextPreference {

    String settingId = "";
    String placeholder = "";
    SharedPreferences settings;

    public EditTextPreference(Context context, AttributeSet attrs, String settingId, SharedPreferences settings , String placeholder) {
        super(context, attrs);
        this.settingId = settingId;
        this.settings = settings;
        this.placeholder = placeholder;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Writes when the text is empty, which stores the placeholder, or when the summary differs
        // from the placeholder; whitespace-only text shows the placeholder, so it is not written.
        if(TextUtils.isEmpty(getText()) || !placeholder.equals(getSummary()))
        {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(settingId, (String) getSummary());
            editor.apply();
            editor.commit();
        }
        setDefaultValue(getSummary());
        setSummary(getSummary());
    }

    @Override
    public CharSequence getSummary() {
        // Blank means null or only whitespace, so a text of "  " yields the placeholder.
        return ((getText()!=null) && (!getText().trim().equals("")) ? getText(): placeholder);
    }
}
