/*
 * Shows stored push messages in a dialog and marks dashboard tiles that have pending push content.
 * On the show-dialog action, onReceive picks the first stored PushModel whose dialog has not been
 * opened and shows it in an AlertDialog. It flags that row as opened in the database once the user
 * confirms. The dialog lives in a static field, so a newer dialog replaces an older one across
 * receiver instances. updateDisplayPushImages walks the focused dashboard page's grid and reveals
 * the view placed before each cell label that matches a push feature name.
 */
package de.rennemex.mlfbase.receiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.PushModel;
import de.rennemex.mlfbase.PushModelDao;
import de.rennemex.mlfbase.PushModelDao.Properties;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

import java.util.List;

public class PushBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_UPDATEDASHBOARD = "de.rennemex.intent.action.MESSAGE_UPDATEDASHBOARD";
    public static final String ACTION_SHOWPUSHDIALOG  = "de.rennemex.intent.action.MESSAGE_SHOWPUSHDIALOG";
    /**
     * Taken at construction from the App singleton, so the App instance and its DAO session must
     * exist before this receiver is created.
     */
    final PushModelDao dao                            = App.getInstance().getDaoSession().getPushModelDao();
    /**
     * Static so the last shown dialog stays reachable from any receiver instance and can be
     * dismissed before a new one is shown.
     */
    public static AlertDialog          alertDialog;
    private FragmentManager            sfm;


    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Only the show-dialog action does work here; any other action, ACTION_UPDATEDASHBOARD
        // included, falls through without effect.
        if(intent.getAction().equals(ACTION_SHOWPUSHDIALOG)){
            // When the context is an Activity that is finishing, no dialog is shown over it.
            if(context instanceof Activity){
                final Activity act = (Activity) context;
                if(act.isFinishing()){
                    return;
                }
            }
            // Suppression is decided by the context's class name: any simple name starting with
            // indoor, in any letter case, gets no dialog. For example, a context named
            // IndoorMapActivity is skipped.
            final String activity = context.getClass().getSimpleName();
            if (!activity.toLowerCase().startsWith("indoor")) {
                showPushMessageDialog(context);
            }
        }
    }

    void showPushMessageDialog(final Context context) {
        Logger.Log("PushBroadcastReceiver: showPushMessageDialog from receiver called");
        // Counts all stored push rows, opened or not; the dialog path runs only when at least one
        // row exists.
        final int size = dao.queryBuilder().list().size();
        try {
            if (size > 0) {
                PushModel pdm = null;
                // Only rows not yet confirmed are candidates, and the first one returned is shown.
                // Confirming flags that row, so the next call shows the following one.
                final List<PushModel> models = dao.queryBuilder().where(Properties.DialogOpened.eq(false)).list();
                if(models != null && !models.isEmpty()) {
                    pdm = models.get(0);
                }
                // A row with a null or empty feature name is not shown, even when its message is
                // set.
                if (pdm != null && !TextUtils.isEmpty(pdm.getFeatureName())) {
                    // Closing the previous dialog keeps at most one push dialog on screen.
                    if(alertDialog != null) {
                        alertDialog.dismiss();
                    }
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                    builder.setMessage(pdm.getMessage());
                    // The shown event is tracked while the dialog is being built, with the message
                    // text as its label.
                    GA.trackEvent(MLFGaIntStrings.RemoteNotification_Event_Category, MLFGaIntStrings.RemoteNotification_Event_Action_DialogShown, pdm.getMessage());
                    final PushModel finalPdm = pdm;
                    // Falls back to OK when the stored close-button text is null or empty.
                    builder.setPositiveButton(TextUtils.isEmpty(pdm.getCloseButtonText()) ? "OK" : pdm.getCloseButtonText(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            final NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            // Clears every notification the app has posted, not only the one for
                            // this message.
                            nMgr.cancelAll();
                            finalPdm.setDialogOpened(true);
                            // Persisting the flag is what keeps this row out of the unopened query
                            // above on later calls.
                            dao.update(finalPdm);
                        }
                    });
                    alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        } catch (final Exception e) {
            // Any exception is printed and swallowed, so it does not propagate out of onReceive.
            e.printStackTrace();
        }
    }
    /**
     * Expects each grid cell to be a ViewGroup in which the view to reveal sits directly before
     * its label TextView. A failed cast, or a matching label at index 0, lands in the catch block.
     */
    void updateDisplayPushImages(final ViewPager mViewPager) {
        Logger.Log("ACTION_UPDATEDASHBOARD called");
        try {
            // With no focused page there is nothing to update, and the method does nothing.
            if (mViewPager.getFocusedChild() != null) {
                final GridView grid = (GridView) mViewPager.getFocusedChild().findViewById(R.id.fragment_dashboard_page_page);
                final int size = grid.getChildCount();
                // Each push row whose module mark has not been opened is compared by feature name
                // against every label in every cell. The work grows with rows times cells times
                // children.
                for (final PushModel pdm : dao.queryBuilder().where(Properties.ModuleWithMarkOpened.eq(false)).list()) {
                    Logger.Log("ACTION_UPDATEDASHBOARD: Trying to find imageview with tag " + pdm.getFeatureName());
                    for (int i = 0; i < size; i++) {
                        final ViewGroup gridChild = (ViewGroup) grid.getChildAt(i);
                        final int childSize = gridChild.getChildCount();
                        for (int k = 0; k < childSize; k++) {
                            if (gridChild.getChildAt(k) instanceof TextView) {
                                final TextView t = (TextView) gridChild.getChildAt(k);
                                if (pdm.getFeatureName().equals(t.getText())) {
                                    // The view just before the matching label is made visible;
                                    // nothing in this method hides it again.
                                    gridChild.getChildAt(k - 1).setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
