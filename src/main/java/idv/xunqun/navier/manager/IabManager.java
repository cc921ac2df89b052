/*
 * Wraps in-app billing behind one lazily created shared instance and caches the purchase state and
 * prices in shared preferences. Setup creates an IabHelper and, once it reports success, queries
 * inventory for the one-time and subscription SKUs. The query callback writes the purchased flag
 * and both prices, then notifies the most recently supplied listener. Purchase and subscription
 * flows need a helper from a prior setup, and dispose drops it so the next query runs setup again.
 * On a premium build, setup and queries return early and isPurchased reports true.
 */
package idv.xunqun.navier.manager;

import android.app.Activity;
import android.util.Log;

import idv.xunqun.navier.App;
import idv.xunqun.navier.R;
import idv.xunqun.navier.utils.SharePrefHandler;
import idv.xunqun.navier.utils.iab.IabHelper;
import idv.xunqun.navier.utils.iab.IabResult;
import idv.xunqun.navier.utils.iab.Inventory;

import java.util.ArrayList;
import java.util.List;

public class IabManager {
    private IabHelper mHelper;
    private String TAG = "IabManager";
    private static IabManager instance;

    /**
     * Writes the same preference key that isPurchased reads and the inventory callback overwrites,
     * so a later successful query replaces this value.
     */
    public void setPurchase(boolean isPurchase) {
        SharePrefHandler.getEditor().putBoolean("PARAM_IS_PURCHASE", isPurchase).apply();
    }
    private IabManager() {
    }

    /**
     * Lazily creates the shared instance on first call, so every caller shares the same helper and
     * listener state.
     */
    public static IabManager getInstance() {
        if(instance == null) {
            instance = new IabManager();
        }
        return instance;
    }

    /**
     * Reads only the cached flag, so it reflects the last inventory query or setPurchase call and
     * is false before either.
     */
    public static boolean isPurchased() {
        if(App.isPremium()) return true;
        return SharePrefHandler.getSharedPrefences().getBoolean("PARAM_IS_PURCHASE", false);
    }

    public void startSetup(final QueryJobCompleteListener queryJobCompleteListener) {
        if(App.isPremium()) { //if application is paid version, skip billing
            return;
        }
        // Each call builds a new helper from the app's key resource and replaces whatever mHelper
        // held.
        mHelper = new IabHelper(App.getInstance(), App.getInstance().getString(R.string.base64_key));
        try {
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    // On failure only a log line is written and the listener is not called, but
                    // mHelper stays set, so a later queryInventory goes straight to the query.
                    if (!result.isSuccess()) {
                        Log.d(TAG, "Problem setting up In-app Billing: " + result);
                    }
                    else {
                        queryInventory(queryJobCompleteListener);

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void queryInventory(QueryJobCompleteListener listener) {
        if(App.isPremium()) return;
        // With no helper yet (first use or after dispose), setup runs first and repeats this query
        // from its success callback.
        if(mHelper == null) {
            startSetup(listener);
        }
        else {
            // The listener is kept in a field rather than passed along, so only the latest
            // caller's listener is notified when the query finishes.
            this.queryJobCompleteListener = listener;
            final List<String> products = new ArrayList<String>();
            final List<String> subProducts = new ArrayList<String>();
            products.add(App.getInstance().getString(R.string.sku_upgrade));
            subProducts.add(App.getInstance().getString(R.string.sku_upgrade_sub));
            try {
                // If this throws, the exception is only printed and the listener is never called.
                mHelper.queryInventoryAsync(true, products, subProducts, mQueryFinishedListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

    }
    private QueryJobCompleteListener queryJobCompleteListener;
    IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Failed or missing results leave the cached flag and prices untouched.
            if (result == null || result.isFailure()) {
                return;
            }
            if (inventory == null) return;
            try {
                boolean hasPremium = inventory.hasPurchase(App.getInstance().getString(R.string.sku_upgrade));
                boolean hasSub = inventory.hasPurchase(App.getInstance().getString(R.string.sku_upgrade_sub));
                // A non-empty stored PARAM_DARTRAYS_USER string also counts as purchased,
                // alongside either SKU.
                boolean isDartrays = SharePrefHandler.getSharedPrefences().getString("PARAM_DARTRAYS_USER", "").length()>0;
                boolean isPurchased = hasPremium || hasSub || isDartrays;
                // If getSkuDetails returns null for either SKU, the NullPointerException is caught
                // below before any preference is written, so nothing is saved and the listener is
                // not called.
                String price = inventory.getSkuDetails(App.getInstance().getString(R.string.sku_upgrade)).getPrice();
                String subPrice = inventory.getSkuDetails(App.getInstance().getString(R.string.sku_upgrade_sub)).getPrice();

                SharePrefHandler.getEditor().putBoolean("PARAM_IS_PURCHASE", isPurchased).apply();
                SharePrefHandler.getEditor().putString("PARAM_PURCHASE_PRICE", price).apply();
                SharePrefHandler.getEditor().putString("PARAM_SUBSCRIPTION_PRICE", subPrice).apply();

                Log.d(TAG, "onQueryInventoryFinished: purchase-"+hasPremium + " subscript-" + hasSub);

                if(queryJobCompleteListener != null) {
                    queryJobCompleteListener.onIabInvChanged();
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Clearing mHelper makes the next queryInventory run setup again, and onPurchase and
     * onSubscription return false until then.
     */
    public void dispose() {
        if(mHelper != null) {
            try{
            mHelper.dispose();
            mHelper = null;
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the purchase page for the upgrade item.
     * @return false if billing is not set up or the flow could not be launched
     */
    public boolean onPurchase(Activity activity, int requestId, IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener, String payload) {
        // Without a helper (before setup or after dispose), nothing is launched and false is
        // returned.
        if(mHelper != null) {
            try {
                mHelper.flagEndAsync();
                mHelper.launchPurchaseFlow(activity, App.getInstance().getString(R.string.sku_upgrade),
                        requestId, purchaseFinishedListener,
                        payload);
                // True means only that the flow was launched; the outcome arrives later through
                // purchaseFinishedListener.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean onSubscription(Activity activity, int requestId, IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener, String payload) {
        if(mHelper != null) {
            try {
                mHelper.flagEndAsync();
                mHelper.launchSubscriptionPurchaseFlow(activity, App.getInstance().getString(R.string.sku_upgrade_sub),
                        requestId, purchaseFinishedListener, payload);
                return true;
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    /**
     * Implemented by callers of startSetup or queryInventory to learn that the cached purchase
     * flag and prices were just rewritten.
     */
    public interface QueryJobCompleteListener{
        void onIabInvChanged();
    }
}
