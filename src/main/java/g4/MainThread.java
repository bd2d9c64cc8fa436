/*
 * Builds and shows alert dialogs through runOnUiThread, so callers may be on any thread. Both
 * dialogs route their buttons through click, which hands the pressed button view to a
 * View.OnClickListener. The dialog closes on any button press, whether or not a listener runs.
 */
package g4;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/** Dialogs, shown on the activity's main thread. */
public class MainThread {
    /** OK runs ok; cancel only closes. */
    public static void showConfirmDialog(Activity activity, int icon, String title, String message,
                                         View.OnClickListener ok) {
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setIcon(icon)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> click(ok, dialog, which))
                .setNegativeButton(android.R.string.cancel, null)
                .show());
    }

    /** OK runs ok; cancel runs cancel, or only closes when it is null. */
    public static void showDialog(Activity activity, int titleRes, int messageRes,
                                  View.OnClickListener ok, View.OnClickListener cancel) {
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> click(ok, dialog, which))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> click(cancel, dialog, which))
                .show());
    }

    /**
     * Turns a dialog button press into a view click: getButton(which) gives the button that was
     * pressed, and a null listener is skipped.
     */
    private static void click(View.OnClickListener listener, DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onClick(((AlertDialog) dialog).getButton(which));
        }
    }
}
