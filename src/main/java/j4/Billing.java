/*
 * Wraps a BillingClient: init asks whether the pro product is owned, purchase starts a store
 * purchase, and both end in unlock, which sets the flag in ProStatus and sends empty message 1 to
 * the handler. init must run before purchase, because init creates the client.
 */
package j4;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.studio.ptd.hangdrumvirtual.R;

import billing.BillingClient;
import i4.ProStatus;

/**
 * Asks the store whether the pro product is owned, and buys it. Once the store confirms it,
 * ProStatus records the purchase and the handler gets message 1.
 */
public class Billing {
    private static final String PRODUCT_PRO = "hang_drum_virtual_pro";

    private final Handler handler;
    private BillingClient client;

    public Billing(Handler handler) {
        this.handler = handler;
    }

    public void init(Activity activity) {
        client = new BillingClient(activity.getApplicationContext());
        client.queryOwned(PRODUCT_PRO, owned -> {
            if (owned) unlock(activity);
        });
    }

    public void purchase(Activity activity, String productId) {
        client.launchPurchase(activity, productId, paid -> {
            // Unlocks only when the store reports it paid and the id is the pro product; every
            // other outcome shows the not-completed toast.
            if (paid && PRODUCT_PRO.equals(productId)) {
                unlock(activity);
            } else {
                Toast.makeText(activity, R.string.purchase_not_completed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void unlock(Context context) {
        ProStatus.getInstance(context).recordPurchase();
        handler.sendEmptyMessage(1);
    }
}
