/*
 * Sends one purchase event to the server and reports the outcome to the reward page and its
 * listeners. run builds the event URL from the product fields, user id, transaction id and auth
 * token, then returns the HTTP response. processResponse treats a response of exactly "200" as
 * success: it sets succeeded, stores and broadcasts a negative PURCHASE record, and reloads the
 * page. onResponseComplete reads succeeded to pick the toast, the listener callback and the page
 * hook. It reports failure unless processResponse has already seen the success response.
 */
package com.beltetor.sdk.rewards;

import com.beltetor.sdk.SdkContext;
import com.beltetor.sdk.rewards.storage.TransactionDatabase;
import com.beltetor.sdk.rewards.storage.TransactionRecord;
import com.beltetor.sdk.rewards.storage.TransactionSync;
import com.beltetor.sdk.rewards.storage.TransactionType;
import com.beltetor.sdk.transaction.AppConfig;
import com.beltetor.sdk.transaction.ClientParams;
import com.beltetor.sdk.transaction.HttpClient;
import com.beltetor.sdk.transaction.Logger;
import com.beltetor.sdk.transaction.StringUtil;
import com.beltetor.sdk.transaction.Transaction;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

/**
 * Package-private; it is created and run from within the rewards package.
 */
class PurchaseItemTransaction extends Transaction {
    private SdkContext context;

    /**
     * Set only by processResponse. It stays false when the response is null or anything other than
     * "200".
     */
    private boolean succeeded = false;

    private String productId;

    private Integer productCost;

    private String productName;

    private String productDescription;

    private String transactionId;

    /**
     * The constructor replaces this with the caller's list. Each element is cast to
     * RewardPageListener when notified, so any other element type fails with ClassCastException.
     */
    private ArrayList listeners = new ArrayList();

    private Logger logger = new Logger(this);
    
    private RewardPage rewardPage;

    /**
     * Rejects a null context, an empty product id, name, description or transaction id, and a
     * negative cost; a cost of 0 is accepted. listeners and rewardPage must be non-null, because
     * onResponseComplete uses both directly.
     */
    public PurchaseItemTransaction(final SdkContext context, RewardPage rewardPage, final String productName, final String productDescription,
            final String productId, final int productCost, final ArrayList listeners, final String transactionId) {
        super();
        if (context == null) {
            throw new IllegalArgumentException("Must have a valid context.");
        }

        if (StringUtil.isEmpty(productId)) {
            throw new IllegalArgumentException("Must provide a non-null, non-empty product id.");
        }

        if (StringUtil.isEmpty(productName)) {
            throw new IllegalArgumentException("Must provide a non-null, non-empty product name.");
        }

        if (StringUtil.isEmpty(productDescription)) {
            throw new IllegalArgumentException("Must provide a non-null, non-empty product description.");
        }

        if (productCost < 0) {
            throw new IllegalArgumentException("Must provide a non negative cost. " + productCost);
        }

        if (StringUtil.isEmpty(transactionId)) {
            throw new IllegalArgumentException("Must provide a non-null, non-empty transaction id.");
        }

        this.context = context;
        this.productName = productName;
        this.productId = productId;
        // The int cost is boxed into an Integer and unboxed again with intValue wherever it is
        // reported.
        this.productCost = productCost;
        this.productDescription = productDescription;
        this.listeners = listeners;
        this.transactionId = transactionId;
        this.rewardPage = rewardPage;
    }

    @Override
    public void onResponseComplete() {
        super.onResponseComplete();
        // Clears the page's in-purchase flag on both outcomes, before any listener runs.
        rewardPage.setInPurchaseTransaction(false);
        if (succeeded) {
            AppConfig.showToast(context.getContext(), "Thank you for purchasing");
            // Each listener receives the product id, cost and transaction id in list order.
            for (Iterator i = listeners.iterator(); i.hasNext();) {
                RewardPageListener listener = (RewardPageListener) i.next();
                listener.onPurchaseSucceeded(productId, productCost.intValue(), transactionId);
            }
            
            // Calls the page's purchaseSuccessful JavaScript hook after the listeners, so the page
            // updates only once they have been told.
            rewardPage.purchaseSuccessful();
        } else {
            AppConfig.showToast(context.getContext(), "Your purchase failed. Please try again.");
            for (Iterator i = listeners.iterator(); i.hasNext();) {
                RewardPageListener listener = (RewardPageListener) i.next();
                listener.onPurchaseFailed(productId, productCost.intValue());
            }
            // On failure the page's purchase button is enabled again so the user can retry.
            rewardPage.enablePurchase();
        }
    }

    @Override
    public void processResponse(StringBuffer response) {
        super.processResponse(response);
        logger.debug("processResponse");
        // run returns null when encoding or I/O fails, so nothing is stored and succeeded stays
        // false.
        if (response == null) {
            return;
        }
        
        // Check if the HTTP status code from purchase call is success
        if (response.toString().equals("200")) {
            succeeded = true;
            logger.debug("response:" + response);
            // Store the purchase record in storage
            logger.debug("ShareStorage");
            TransactionDatabase storage = new TransactionDatabase(context.getContext());
            try {
                // Stores the negated cost, so a cost of 30 is recorded as -30. The owner is this
                // app's package, the item is productId and the flag is true, unlike the false used
                // for install rewards.
                TransactionRecord transaction = new TransactionRecord(UUID.randomUUID(), System.currentTimeMillis(), context.getContext().getPackageName(), TransactionType.PURCHASE, -productCost.intValue(), productId, true);
                storage.insertTransaction(transaction);
                TransactionSync.broadcastTransaction(context.getContext(), transaction);
                storage.trimPackageNames();
                storage.truncateTransactions(context.getContext());
            } finally {
                storage.close();
            }

            // Refresh the balance in the reward page
            logger.debug("before reload");
            // Asks the page to reload so it can refresh the balance after the deduction.
            RewardPage.reload();
        }
    }

    @Override
    public StringBuffer run() {
        StringBuffer response = null;

        try {
            // Each fragment carries its own leading or trailing '&', so plain concatenation forms
            // one query string. User id and product fields are URL-encoded, but productCost and
            // transactionId are appended as they are.
            String eventType = "&eventType=PURCHASE";
            String eventTimeStamp = String.format("&eventTimestamp=%1$d", System.currentTimeMillis());
            String udid = String.format("&uniqueUserId=%1$s&", URLEncoder.encode(AppConfig.getUniqueUserId(this.context.getContext()), "UTF-8"));
            String productInfo = String.format("productName=%1$s&productId=%2$s&productDescription=%3$s", URLEncoder.encode(this.productName, "UTF-8"),
                    URLEncoder.encode(this.productId, "UTF-8"), URLEncoder.encode(this.productDescription, "UTF-8"));
            String eventUrl = ClientParams.getEventUrl();
            // The prefixed token goes both into the query and into HttpClient.send. The debug log
            // masks it by replacing its text with <hidden>.
            String authToken = "GJ20111101-" + this.context.getAuthToken();

            String queryString = ClientParams.buildQueryString(this.context);

            String url = eventUrl + "?" + queryString + eventType + eventTimeStamp + udid + productInfo + "&productCost=" + String.valueOf(this.productCost) + "&transactionId=" + this.transactionId + "&authToken=" + authToken + "&sandboxMode=" + AppConfig.getSandboxMode(this.context.getContext());
            logger.debug("url:" + url.replace(authToken, "<hidden>"));
            response = HttpClient.send(url, ClientParams.getUserAgent(this.context.getContext()), authToken);
            logger.debug("response:" + response);
        } catch (UnsupportedEncodingException e) {
            logger.errorThrowable(e);
        } catch (IOException e) {
            logger.errorThrowable(e);
        }

        return response;
    }

}
