/*
 * Opens the URL held in the more_apps_url string resource with an ACTION_VIEW intent.
 */
package j4;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.studio.ptd.hangdrumvirtual.R;

/** Opens the store page of the publisher's apps. */
public class MoreAppsHelper {
    public static void open(Activity activity) {
        // startActivity throws ActivityNotFoundException when no app handles the link.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(activity.getString(R.string.more_apps_url))));
    }
}
