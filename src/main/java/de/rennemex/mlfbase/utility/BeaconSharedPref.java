/*
 * Stores beacon sighting times per article as long values in a private SharedPreferences file,
 * under keys made of the ARTICLE_BEACON_ prefix followed by the article number. saveArticle writes
 * a time only while no positive time is stored for that article. The read methods strip the prefix
 * to list the articles, to find the latest time, or to check that every stored time is positive.
 * Every write goes through the one editor created in the constructor and is committed
 * synchronously.
 */
package de.rennemex.mlfbase.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.rennemex.mlfbase.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is Data adapter... Work with shared preferences
 */
public class BeaconSharedPref {

    private static final String SHARED_PREFS = BeaconSharedPref.class.getSimpleName();
    public static final String ARTICLE_BEACON = "ARTICLE_BEACON_";

    /**
     * The initializer reads the app's default preferences, but the constructor replaces them at
     * once with the named private file, so only that file is read and written.
     */
    private SharedPreferences _sharedPrefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
    private SharedPreferences.Editor editor;

    public BeaconSharedPref(Context context) {
        _sharedPrefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        // One editor is kept for the life of the object, so changes made by any method are written
        // by the next commit.
        this.editor = _sharedPrefs.edit();
    }

    public long getArticleDate(String acrticleNumber) {
        // Returns -1 when no entry exists for the article.
        return _sharedPrefs.getLong(formatArticle(acrticleNumber), -1);
    }

    public void saveArticle(String articleNumber, long date) {
        // Writes only when no positive time is stored, so the first sighting wins: after
        // saveArticle("7", 100), a call to saveArticle("7", 200) leaves 100.
        if (getArticleDate(articleNumber) <= 0) {
            editor.putLong(formatArticle(articleNumber), date);
            editor.commit();
        }
    }

    private static String formatArticle(String acrticleNumber) {
        return ARTICLE_BEACON + acrticleNumber;
    }

    public void removeAllArticles() {
        List<String> found = getAllAricles();
        if (!found.isEmpty()) {
            for (String article : getAllAricles()) {
                // The list holds bare article numbers, so each key is rebuilt with the prefix
                // before removal.
                editor.remove(formatArticle(article));
            }
            editor.commit();
        }
    }

    public long getLastFoundArticle() {
        long ret = 0;
        List<String> found = getAllAricles();
        if (!found.isEmpty()) {
            for (String article : getAllAricles()) {
                // The maximum starts at 0, so stored values of -1 or 0 never win: times 100 and
                // 250 give 250, and an empty store gives 0.
                ret = Math.max(ret, getArticleDate(article));
            }
        }
        return ret;
    }

    public List<String> getAllAricles() {

        List<String> found = new ArrayList<>();

        Map<String, ?> setList = getAllArticles();
        if (setList != null) {
            for (Map.Entry<String, ?> articles : setList.entrySet()) {
                // Returns the bare article numbers in HashMap iteration order, which is not
                // defined.
                found.add(articles.getKey().replace(ARTICLE_BEACON, ""));
            }
        }
        return found;
    }

    public boolean isAllAriclesFound() {

        boolean ret = true;

        Map<String, Long> setList = getAllArticles();
        // An empty store counts as not all found, so true needs at least one entry and every entry
        // above 0.
        if (setList == null || setList.isEmpty()) {
            ret = false;
        } else {
            for (Map.Entry<String, Long> article : setList.entrySet()) {
                if (article.getValue() <= 0) {
                    ret = false;
                    break;
                }
            }
        }
        return ret;
    }

    private Map<String, Long> getAllArticles() {
        Map<String, Long> found = new HashMap<>();
        Map<String, ?> setList = _sharedPrefs.getAll();
        if (setList != null) {
            for (Map.Entry<String, ?> articles : setList.entrySet()) {
                if (articles.getKey().startsWith(ARTICLE_BEACON)) {
                    // Each value is parsed from its text form, so a stored long comes back
                    // unchanged; a non-numeric value under the prefix throws
                    // NumberFormatException.
                    found.put(articles.getKey().replace(ARTICLE_BEACON, ""), Long.parseLong(articles.getValue().toString()));
                }
            }
        }
        return found;
    }

}
