/*
 * Builds and shows AlertDialogs with an optional title, an HTML message, a positive button
 * labelled "OK" by default and an optional negative button, reporting the pressed button as a
 * DialogResult to an optional listener. The show methods post their work to a main-looper handler
 * and return at once, while createDialog builds on the calling thread and returns the dialog
 * unshown. The shorter overloads default to the Holo Light theme and no listener. The password
 * variant keeps its dialog open until a DialogResultCallback accepts the entered text.
 */
package de.rennemex.mlfbase.utility.alert_dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import de.rennemex.mlfbase.App;

public class AlertDialogHelper {

    /**
     * Bound to the main looper, so every posted Runnable runs on the UI thread whatever thread
     * called.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    public static void showDialog(
        final Context ctx,
        final String title,
        final String message,
        final String yes,
        final String no)
    {
        showDialog(ctx, true, null, title, message, yes, no);
    }

    public static void showDialog(
        final Context ctx,
        final DialogResultListener listener,
        final String title,
        final String message,
        final String yes,
        final String no)
    {
        showDialog(ctx, true, listener, title, message, yes, no);
    }

    /**
     * The dialog is built and shown later on the main thread; nothing is shown if createDialog
     * returns null because the activity is finishing.
     */
    public static void showDialog(
        final Context ctx,
        final boolean isThemeHoloLight,
        final DialogResultListener listener,
        final String title,
        final String message,
        final String yes,
        final String no) {

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    AlertDialog dialog = createDialog(ctx, isThemeHoloLight, listener, title, message, yes, no);
                    if (dialog != null) {
                        dialog.show();
                    }
                }
            });
    }

    public static AlertDialog createDialog(
        final Context ctx,
        final String title,
        final String message,
        final String yes,
        final String no)
    {
        return createDialog(ctx, true, null, title, message, yes, no);
    }

    public static AlertDialog createDialog(
        final Context ctx,
        final DialogResultListener listener,
        final String title,
        final String message,
        final String yes,
        final String no)
    {
        return createDialog(ctx, true, listener, title, message, yes, no);
    }

    /**
     * ctx must be an Activity, since it is cast to check isFinishing; any other Context type
     * throws ClassCastException.
     */
    public static AlertDialog createDialog(
        final Context ctx,
        final boolean isThemeHoloLight,
        final DialogResultListener listener,
        final String title,
        final String message,
        final String yes,
        final String no)
    {
        if(((Activity) ctx).isFinishing())
            return null; //Dialog cannot be created, when context is finished

        final DialogResultListener dialogResult = listener;
        AlertDialog.Builder builder;
        if (isThemeHoloLight) {
            builder = new AlertDialog.Builder(ctx, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new AlertDialog.Builder(ctx);
        }

        // The message is parsed as HTML, so tags format it and literal angle brackets must be
        // escaped.
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(Html.fromHtml(message));
        }

        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        // The positive button is always added, with "OK" for a null or empty label; the negative
        // button only appears when it has a label.
        builder.setPositiveButton(TextUtils.isEmpty(yes) ? "OK" : yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The dialog is dismissed before the listener hears YES, so the callback runs
                // after it closes.
                dialog.dismiss();
                if (dialogResult != null) {
                    dialogResult.dialogResult(DialogResult.YES);
                }
            }
        });

        if (!TextUtils.isEmpty(no)) {
            builder.setNegativeButton(no, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    if (dialogResult != null) {
                        dialogResult.dialogResult(DialogResult.NO);
                    }
                }
            });
        }

        return builder.create();
    }

    /**
     * The finishing check runs on the calling thread before posting. The dialog cannot be
     * cancelled, so it closes only through the negative button or an accepted password.
     */
    public static void showPasswordDialog(
        final Context ctx,
        final DialogResultListener listener,
        final String title,
        final String message,
        final String yes,
        final String no,
        final DialogResultCallback inputCallback) {

        final DialogResultListener dialogResult = listener;

        if(((Activity) ctx).isFinishing())
            return;

        mHandler.post(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx, AlertDialog.THEME_HOLO_LIGHT);

                final EditText input = new EditText(ctx);
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                input.setTextColor(Color.BLACK);
                input.setHint("Passwort");
                input.setPadding((int)(App.getInstance().scale * 15),0,0,0);

                if (!TextUtils.isEmpty(message)) {
                    builder.setMessage(Html.fromHtml(message));
                }

                if (!TextUtils.isEmpty(title)) {
                    builder.setTitle(title);
                }

                builder.setView(input);

                // The empty handler makes the builder create the button; its automatic dismissal
                // is bypassed by replacing the click listener once the dialog is shown.
                builder.setPositiveButton(TextUtils.isEmpty(yes) ? "OK" : yes, (dialog, id) -> {
                    // empty method to not dismiss on yes
                });

                if (!TextUtils.isEmpty(no)) {
                    builder.setNegativeButton(no, (dialog, id) -> {
                        dialog.dismiss();
                        if (dialogResult != null) {
                            dialogResult.dialogResult(DialogResult.NO);
                        }
                    });
                }

                builder.setCancelable(false);

                final AlertDialog finalDialog = builder.create();
                // The positive button exists only after show, so its listener is replaced here,
                // overriding the builder's dismissing handler.
                finalDialog.setOnShowListener(dialog -> {
                    final Button yesButton = ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                    yesButton
                        .setOnClickListener(view -> {
                            // Without an inputCallback the positive button does nothing and the
                            // dialog stays open.
                            if (inputCallback != null) {
                                TextDialogResult inputResult = inputCallback.result(input.getText().toString());
                                // close=true dismisses the dialog and reports YES; otherwise it
                                // stays open and may show a new plain-text message, relabel the
                                // button, or clear the field for another attempt.
                                if (inputResult.close) {
                                    finalDialog.dismiss();
                                    if (dialogResult != null) {
                                        dialogResult.dialogResult(DialogResult.YES);
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(inputResult.message)) {
                                        finalDialog.setMessage(inputResult.message);
                                    }
                                    if (!TextUtils.isEmpty(inputResult.yes)) {
                                        yesButton.setText(inputResult.yes);
                                    }
                                    if (inputResult.refreshInput) {
                                        input.setText("");
                                    }
                                }
                            }
                        });
                });
                finalDialog.show();
            }
        });
    }
}
