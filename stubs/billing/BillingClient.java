// Stand-in for the store's billing service, with only what j4.Billing calls. It answers unpaid:
// no product is owned and no purchase is paid. Only a test's own call to setOwnedForTest marks a
// product owned.
package billing;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

public class BillingClient {
    private static final Set<String> owned = new HashSet<>();

    public BillingClient(Context context) {
    }

    public static void setOwnedForTest(String productId, boolean isOwned) {
        if (isOwned) owned.add(productId); else owned.remove(productId);
    }

    public void queryOwned(String productId, Consumer<Boolean> result) {
        result.accept(owned.contains(productId));
    }

    public void launchPurchase(Activity activity, String productId, Consumer<Boolean> paid) {
        paid.accept(false);
    }
}
