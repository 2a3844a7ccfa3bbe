/*
 * Receives package-added and package-replaced broadcasts and records the install, but only once
 * the app has both an app id and an auth token configured. onReceive filters the action and hands
 * off to updateWallet. updateWallet builds an SdkContext and opens DBAdapterAppData and
 * TransactionDatabase, closing each in a finally block. For a package that
 * AppUtils.isInSharedPreferences reports, it upserts an INSTALLED AppData row, stores and
 * broadcasts a DOWNLOAD transaction worth that package's coins, reloads the reward page, logs an
 * event, posts a notification that opens this app, and drops the package from the installed-app
 * preferences. Any other package is only stored by name and logged as a non-SDK event.
 */
package com.beltetor.sdk.rewards;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.beltetor.sdk.SdkContext;
import com.beltetor.sdk.rewards.storage.TransactionDatabase;
import com.beltetor.sdk.rewards.storage.TransactionRecord;
import com.beltetor.sdk.rewards.storage.TransactionSync;
import com.beltetor.sdk.rewards.storage.TransactionType;
import com.beltetor.sdk.transaction.AppConfig;
import com.beltetor.sdk.transaction.AppUtils;
import com.beltetor.sdk.transaction.Logger;
import com.beltetor.sdk.transaction.StringUtil;

import java.util.UUID;

/**
 * Holds no state besides the logger, so every value updateWallet uses is read again from AppConfig
 * and the intent on each broadcast.
 */
public class PackageMonitor extends BroadcastReceiver{
    
    private Logger logger = new Logger(this);

    /**
     * Throws on a null context or intent. It returns quietly when the app id or auth token is
     * empty, so nothing is recorded before the SDK is configured.
     */
    private void updateWallet(Context context, Intent intent) {
        if (context == null) {
            throw new IllegalArgumentException("'context' can not be null");
        }
        if (intent == null) {
            throw new IllegalArgumentException("'intent' can not be null");
        }
        logger.debug("AppId:" + AppConfig.getAppId(context));
        // An empty app id or auth token means the SDK is not set up yet. Returning here, instead
        // of reaching the throwing checks below, keeps an unconfigured app from logging an error
        // on every install.
        if (StringUtil.isEmpty(com.beltetor.sdk.transaction.AppConfig.getAppId(context))
                || StringUtil.isEmpty(com.beltetor.sdk.transaction.AppConfig.getAuthToken(context))) {
            return; 
        }
        
        String appId = com.beltetor.sdk.transaction.AppConfig.getAppId(context);
        String authToken = com.beltetor.sdk.transaction.AppConfig.getAuthToken(context);
        if (context == null) {
            throw new IllegalArgumentException("the android context must not be null or empty");
        }
        if (StringUtil.isEmpty(appId)) {
            throw new IllegalArgumentException("the app id must not be null or empty");
        }
        if (StringUtil.isEmpty(authToken)) {
            throw new IllegalArgumentException("the auth token must not be null or empty");
        }
    
        // sdkContext carries the credentials to LogEvent and LogNonSDKEvent. db is created before
        // the try so the outer finally can close it even when the handling throws.
        SdkContext sdkContext = new SdkContext(context, appId, authToken);
        DBAdapterAppData db = new DBAdapterAppData(context);
        // Any Throwable from the handling below is logged and swallowed, so a failed database or
        // notification step never propagates out of the receiver.
        try {
            String intentAction = intent.getAction();
            
            // This is the package that was installed or replaced, as opposed to
            // context.getPackageName(), which is this app and owns the reward.
            String packageName = AppConfig.getPackageNameFromIntent(intent);
            logger.debug(String.format("** Rewards SDK BroadcastReceiver Running [%1$s %2$s]...", intentAction, packageName));
            
            if (Intent.ACTION_PACKAGE_ADDED.equals(intentAction) || Intent.ACTION_PACKAGE_REPLACED.equals(intentAction)) {
                // storage is opened per broadcast and closed by the inner finally on both the
                // rewarded and the unrewarded branch.
                TransactionDatabase storage = new TransactionDatabase(context);
                try {
                    logger.debug("Check for the package Name is in Shared Preference:" + AppUtils.isInSharedPreferences(context, packageName));
                    // Only packages reported by AppUtils.isInSharedPreferences earn coins. Every
                    // other installed package goes to the else branch.
                    if (AppUtils.isInSharedPreferences(context, packageName)) {
                        logger.debug("is the app in the shared Preference:" + AppUtils.isInSharedPreferences(context, packageName));
                        
                        AppData content = AppConfig.createAppData(context, packageName, AppData.AppStatus.INSTALLED);
                        db.appDataUpsert(content);
                        logger.debug("add transaction to:"+ context.getPackageName());
                        // Keyed by a random UUID and the current time. The owner is this app's
                        // package, the amount is the installed package's coin value and the item
                        // is that package name. The final flag is false here, whereas
                        // PurchaseItemTransaction stores true for purchases.
                        TransactionRecord rewardTransaction = new TransactionRecord(UUID.randomUUID() , System.currentTimeMillis() , context.getPackageName(),com.beltetor.sdk.rewards.storage.TransactionType.DOWNLOAD, AppUtils.getPackageCoins(context, packageName), packageName, false);
                        storage.insertTransaction(rewardTransaction);
                        // Pruning with trimPackageNames and truncateTransactions runs after the
                        // insert and broadcast, so the new record is already stored when the
                        // tables are trimmed.
                        TransactionSync.broadcastTransaction(context, rewardTransaction);
                        
                        storage.trimPackageNames();
                        storage.truncateTransactions(context);
                        
                        // reload only reaches a page while a RewardPage web view exists; otherwise
                        // it just logs.
                        RewardPage.reload();
                        new LogEvent(sdkContext).execute();
                        
                        // These empty defaults remain if no launcher activity of this app is
                        // found. That gives a ComponentName with an empty class name and a subject
                        // of "Return to ".
                        String activityName = "";
                        String label = "";
                        
                        PackageManager packageManager = context.getPackageManager();
                        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
                        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        logger.debug("package name:"+ context.getPackageName());
                        // Scans the device's launcher activities and stops at the first one whose
                        // package is this app. Its class name and label become the notification's
                        // target and subject.
                        for (ResolveInfo app : packageManager.queryIntentActivities(mainIntent, 0)) {
                            if (app.activityInfo.packageName.equals(context.getPackageName())) {
                                logger.debug("label name:" + app.activityInfo.loadLabel(packageManager));
                                logger.debug("package name:"+ app.activityInfo.packageName);
                                logger.debug("activityinfo name:" + app.activityInfo.name);
                                logger.debug("target activity:" + app.activityInfo.targetActivity);
                                logger.debug("app:" + app.toString());
                                activityName = app.activityInfo.name;
                                label = app.activityInfo.loadLabel(packageManager).toString();
                                break;
                            }
                        }
                        
                        // Uses a framework drawable as the icon, so the app needs no resource of
                        // its own.
                        int icon = android.R.drawable.btn_star_big_on;
                     
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // The coin value is read again for the text. With a value of 50 the ticker
                        // is "You've earned 50 Gold!", which is also used as the title.
                        String tickerText = "You've earned " + AppUtils.getPackageCoins(context, packageName) + " Gold!";
                        long when = System.currentTimeMillis();
                        Notification notification = new Notification(icon, tickerText, when);
                        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        
                        Context notificationContext = context;
                        String titleNotification = tickerText;
                        String subjectNotification = "Return to " + label;
                        Intent notificationIntent = new Intent(Intent.ACTION_MAIN, null);
                        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        ComponentName cn = new ComponentName(context.getPackageName(), activityName);
                        notificationIntent.setComponent(cn);
                        // Tapping launches this app's launcher activity through a PendingIntent
                        // with request code 0 and no flags.
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
                        notification.setLatestEventInfo(notificationContext, titleNotification, subjectNotification, pendingIntent);
                     
                        // A fixed id of 0 means a new reward notification replaces the previous
                        // one instead of adding another.
                        final int NOTIFICATION_ID = 0;
                        notificationManager.notify(NOTIFICATION_ID, notification);

                        if (context == null) {
                            throw new IllegalArgumentException("Must have a valid context.");
                        }

                        if (StringUtil.isEmpty(packageName)) {
                            throw new IllegalArgumentException("Must provide a non-null, non-empty package name.");
                        }
                        // Remove the package from the installed-app preferences
                        SharedPreferences packages = context.getSharedPreferences("GetJarSDKInstalledAppPrefs", Context.MODE_PRIVATE);
                        // commit writes the removal synchronously before the receiver finishes;
                        // the entry is only touched if present.
                        if (packages.contains(packageName)) {
                            packages.edit().remove(packageName).commit();
                        }
                    }else {
                        // An installed package without a reward is only recorded by name and
                        // reported through LogNonSDKEvent.
                        storage.insertPackageName(packageName);
                        new LogNonSDKEvent(sdkContext, packageName).execute();
                    }
                } finally {
                    storage.close();
                }
            }
        } catch (Throwable t) {
            logger.errorThrowable(t);
        } finally {
           db.close();
        }
    }

    /**
     * Entry point for every broadcast this receiver gets. Only the added and replaced actions
     * reach updateWallet. Any Throwable, including the IllegalArgumentException for a null intent,
     * is logged instead of rethrown.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent == null) {
                throw new IllegalArgumentException("'intent' can not be null");
            }
            String action = intent.getAction();
            // Logs every action received, including ones that are then ignored.
            logger.debug(String.format("** PackageMonitor: %1$s [%2$s]", action, AppConfig.getPackageNameFromIntent(intent)));
            if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                updateWallet(context, intent);
            }
        } catch (Throwable t) {
            logger.errorThrowable(t);
        }
    }
}
