// Stand-in for the app store's in-app billing helper: setup works, nothing is owned, purchases end unpaid.
package billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class BillingHelper {
    /** Set only by a test: a purchase flow for this purchase's sku then succeeds with it. */
    public static Purchase paidPurchase;
    /** What the inventory owns: purchases made through paidPurchase and not yet consumed. */
    public static final List<Purchase> owned = new ArrayList<>();

    public interface OnSetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface OnInventoryListener {
        void onInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    public BillingHelper(Context context, String publicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnSetupFinishedListener listener) {
        listener.onSetupFinished(new BillingResult(true, "Setup successful."));
    }

    public void queryInventoryAsync(OnInventoryListener listener) {
        listener.onInventoryFinished(new BillingResult(true, "Inventory refresh successful."), new Inventory(owned));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnPurchaseFinishedListener listener, String payload) {
        Purchase paid = paidPurchase;
        if (paid != null && paid.getSku().equals(sku)) {
            owned.add(paid);
            listener.onPurchaseFinished(new BillingResult(true, "Success."), paid);
        } else {
            listener.onPurchaseFinished(new BillingResult(false, "Purchase not paid."), null);
        }
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        owned.remove(purchase);
        listener.onConsumeFinished(purchase, new BillingResult(true, "Consumed."));
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
