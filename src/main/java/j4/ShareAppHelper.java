/*
 * Shares plain text through a chooser titled with the app name, the text being share_text
 * formatted with the package name.
 */
package j4;

import android.app.Activity;
import android.content.Intent;

import com.studio.ptd.hangdrumvirtual.R;

/** Shares a text naming the app and its store link. */
public class ShareAppHelper {
    public static void open(Activity activity) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text, activity.getPackageName()));
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.app_name)));
    }
}
