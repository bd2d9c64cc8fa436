/*
 * Opens the URL built from the rate_url format string, which gets the package name as its
 * argument.
 */
package j4;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.studio.ptd.hangdrumvirtual.R;

/** Opens this app's store page. */
public class RateAppHelper {
    public static void open(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(activity.getString(R.string.rate_url, activity.getPackageName()))));
    }
}
