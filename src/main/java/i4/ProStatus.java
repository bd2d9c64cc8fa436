/*
 * Keeps one instance per application context over the private "ProStatus" preferences, where the
 * boolean "pro" is false until recordPurchase sets it; isProUnlocked answers the same as isPro.
 */
package i4;

import android.content.Context;
import android.content.SharedPreferences;

/** The recorded pro purchase, one instance per app. Only j4.Billing records it. */
public class ProStatus {
    private static ProStatus instance;

    private final Context app;
    private final SharedPreferences prefs;

    private ProStatus(Context app) {
        this.app = app;
        prefs = app.getSharedPreferences("ProStatus", Context.MODE_PRIVATE);
    }

    public static synchronized ProStatus getInstance(Context context) {
        Context app = context.getApplicationContext();
        // The instance is rebuilt when the application context differs from the one it holds, so
        // it never reads another Application's preferences.
        if (instance == null || instance.app != app) {
            instance = new ProStatus(app);
        }
        return instance;
    }

    public boolean isPro() {
        return prefs.getBoolean("pro", false);
    }

    public boolean isProUnlocked() {
        return isPro();
    }

    /** Called by Billing once the store confirms the purchase. */
    public void recordPurchase() {
        // apply writes to disk later, but the same SharedPreferences object reads true at once.
        prefs.edit().putBoolean("pro", true).apply();
    }
}
