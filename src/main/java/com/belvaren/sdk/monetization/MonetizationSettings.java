/*
 * Reads SDK settings from the application's manifest meta-data and device details from the
 * telephony and account services. It also offers blocking HTTP GET and POST helpers that return
 * the response body as one string. Device and manifest lookups mostly fall back to "0", a default
 * or null instead of throwing. getPromotionId throws PromotionIdException instead, and the HTTP
 * helpers throw MonetizationException. getServerUrl chooses between the two built-in server
 * addresses using the TEST_MODE flag, and other classes build request URLs on top of it.
 */
package com.belvaren.sdk.monetization;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.belvaren.sdk.monetization.data.TransactionLog;
import com.belvaren.sdk.monetization.exception.MonetizationException;
import com.belvaren.sdk.monetization.exception.PromotionIdException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Access to monetization settings stored in manifest or os
 */
public final class MonetizationSettings {

    /**
     * Lets the app supply the promotion ID in code. getPromotionId rejects it when the manifest
     * also has a non-empty value.
     */
    public static String promotionIdOverride = null;
    private Context context;
    public final String testServerUrl = "http://monetization-test.example";
    public final String serverUrl = "https://monetization.example";
    public final String promotionIdParam = "com.belvaren.sdk.monetization.PROMOTION_ID";
    public final String paypalLiveIdParam = "com.belvaren.sdk.monetization.PAYPAL_LIVE_ID";
    public final String paypalSandboxParam = "com.belvaren.sdk.monetization.PAYPAL_SANDBOX_ENABLED";
    public final String testModeParam = "com.belvaren.sdk.monetization.TEST_MODE";

    public MonetizationSettings(Context context) {
        super();
        this.context = context;
    }

    /**
     * Reads paramName as a boolean from the application meta-data. Bundle.getBoolean returns false
     * for an absent key, so defaultValue is returned only when the meta-data is missing or the
     * lookup throws, not when just the key is missing.
     */
    private Boolean getBooleanMetaData(String paramName, Boolean defaultValue) {
        Boolean result = null;

        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null && ai.metaData != null) result = ai.metaData.getBoolean(paramName);
        } catch (Exception ex) {
            Log.w("MONETIZATION", "getBooleanParamFromManifest for parameter " + paramName +
                    ", ex=" + ex.toString());
        }

        return (result == null) ? defaultValue : result;
    }

    /**
     * Issues a blocking GET and joins the body lines into one string. A non-200 status is only
     * logged and gives an empty string. Protocol and I/O errors become MonetizationException. The
     * finally block shuts down the connection manager on every path.
     */
    public static String httpGet(String url) throws MonetizationException {
        StringBuilder sb = new StringBuilder();
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(url);
        try {
            HttpResponse response = httpclient.execute(httpget);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                HttpEntity entity = response.getEntity();
                InputStream instream = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
                String line;
                // readLine drops line terminators, so a body of "a\nb" comes back as "ab".
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
            } else {
                Log.e("MONETIZATION", "Failed to get http content for " + url);
            }
        } catch (ClientProtocolException e) {
            Log.e("MONETIZATION", "Failed to get http content for " + url + ", " + e.toString());
            throw new MonetizationException("Confirmation failed: " + e.toString());
        } catch (IOException e) {
            Log.e("MONETIZATION", "Failed to get http content for " + url + ", " + e.toString());
            throw new MonetizationException("Confirmation failed: " + e.toString());
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return sb.toString();
    }

    /**
     * Posts params as a URL-encoded form and returns the body lines joined without breaks. A
     * non-200 status gives an empty string. Protocol and I/O errors, including an encoding failure
     * while building the entity, become MonetizationException.
     */
    public static String httpPost(String url, List<NameValuePair> params) throws MonetizationException {
        try {
            StringBuilder sb = new StringBuilder();
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(url);
            httppost.setEntity(new UrlEncodedFormEntity(params));
            HttpResponse response = httpclient.execute(httppost);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                HttpEntity entity = response.getEntity();
                InputStream instream = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
            } else {
                Log.e(DonateDataService.class.toString(), "Failed to download file");
            }
            httpclient.getConnectionManager().shutdown();
            return sb.toString();

        } catch (ClientProtocolException e) {
            Log.e(DonateDataService.class.toString(), e.toString());
            throw new MonetizationException("Confirmation failed: " + e.toString());
        } catch (IOException e) {
            Log.e(DonateDataService.class.toString(), e.toString());
            throw new MonetizationException("Confirmation failed: " + e.toString());
        }
    }

    /**
     * Accepts only three space-separated fields whose middle field has exactly 36 characters, the
     * length of a textual UUID. "A 123e4567-e89b-12d3-a456-426614174000 B" passes. Null input, two
     * fields or a shorter middle field fail.
     */
    public static boolean isValidReceipt(String t) {
        boolean res = false;
        if (t != null) {
            String[] parts = t.split(" ");
            if (parts.length == 3) {
                if (parts[1].length() == 36) // UUID
                    res = true;
            }
        }
        return res;
    }

    /**
     * Uses the same meta-data lookup as getBooleanMetaData, but returns null both when the key is
     * absent and when the lookup fails, which is logged.
     */
    private String getStringMetaData(String paramName) {
        String result = null;

        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null && ai.metaData != null) result = ai.metaData.getString(paramName);
        } catch (Exception ex) {
            Log.e(DonateDataService.class.toString(), "Failed to load meta-data for param " +
                    paramName + ", error: " + ex.getMessage());
        }

        return result;
    }

    /**
     * Returns whole Google account names. The split on "@" only filters: a name such as "@" splits
     * into no parts and is skipped. On any exception it logs, writes a transaction log entry and
     * returns null, which callers treat differently from an empty list.
     */
    private List<String> getGoogleAccounts() {
        try {

            Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
            List<String> names = new LinkedList<String>();
            for (Account account : accounts) {
                String[] parts = account.name.split("@");

                if (parts.length > 0 && parts[0] != null) {
                    names.add(account.name);
                    Log.i("MONETIZATION", "Account name: " + account.name);
                }
            }
            return names;
        } catch (Exception e) {
            Log.e("MONETIZATION", "getAccountsNames error", e);
            TransactionLog.writeLogEntry(context, "", "", "getAccountsNames error: " + e.toString(),
                    true);
        }
        return null;
    }

    /**
     * Takes the first three characters of the SIM operator code, so "25001" gives "250". A code
     * shorter than four characters or any exception leaves "0".
     */
    public final String getMobileCountryCode() {
        String result = "0";

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(android.content.Context.TELEPHONY_SERVICE);
            String simOperator = tm.getSimOperator();
            Log.i("MONETIZATION", "IMSI=" + simOperator);
            if (simOperator != null && simOperator.length() >= 4)
                result = simOperator.substring(0, 3);
        } catch (Exception ignore) {
        }

        return result;
    }

    /**
     * Returns what follows the first three characters of the operator code, so "25001" gives "01".
     * It uses the same "0" fallback as getMobileCountryCode.
     */
    public final String getMobileNetworkCode() {
        String result = "0";

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(android.content.Context.TELEPHONY_SERVICE);
            int simState = tm.getSimState();
            String simOperator = tm.getSimOperator();
            if (simOperator != null && simOperator.length() >= 4)
                result = simOperator.substring(3);
        } catch (Exception e) {

        }

        return result;
    }

    /**
     * Returns "0" only when an exception is thrown. Otherwise it passes through whatever
     * getDeviceId returns, which can be null.
     */
    public final String getDeviceImei() {
        String result = "0";

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(android.content.Context.TELEPHONY_SERVICE);
            result = tm.getDeviceId();
        } catch (Exception e) {

        }

        return result;
    }

    /**
     * Uses the first Google account name, or defaultName when the lookup failed or found no
     * accounts.
     */
    public final String getAccountNameOrDefault(String defaultName) {
        List<String> accounts = this.getGoogleAccounts();
        if (accounts == null || accounts.size() == 0)
            return defaultName;
        return accounts.get(0);
    }

    /**
     * Works like getDeviceImei: "0" only on an exception, otherwise the raw getLine1Number result,
     * which may be null or empty.
     */
    public final String getPhoneNumber() {
        String result = "0";

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(android.content.Context.TELEPHONY_SERVICE);
            result = tm.getLine1Number();
        } catch (Exception e) {

        }

        return result;
    }

    /**
     * Joins account names with ";", so two accounts give "first;second". defaultName is used only
     * when the lookup failed; an empty list yields an empty string, unlike
     * getAccountNameOrDefault.
     */
    public final String getAccountNamesJoined(String defaultName) {
        List<String> accounts = this.getGoogleAccounts();
        if (accounts == null) return defaultName;

        String result = "";
        for (String s : accounts) {
            if (result.length() > 0)
                result += ";";
            result += s;
        }

        return result;
    }

    /**
     * Gives the override precedence over the manifest. An override together with a non-empty
     * manifest value throws. The override alone wins. A manifest value alone is returned, even
     * when empty. With neither set, it throws. For example, override "p1" with manifest "" gives
     * "p1".
     */
    public final String getPromotionId() throws PromotionIdException {
        // get promotion id from manifest
        String stringFromManifest = getStringMetaData(promotionIdParam);

        String result;
        if (promotionIdOverride != null && stringFromManifest != null
                && stringFromManifest.length() > 0)
            throw new PromotionIdException(
                    "Unable to configure PROMOTION_ID both manually and via manifest. Expected parameter: "
                            + promotionIdParam);

        if (promotionIdOverride != null)
            result = promotionIdOverride;
        else if (stringFromManifest != null)
            result = stringFromManifest;
        else {
            Log.e("MONETIZATION", "Unable to load parameter from manifest: " + promotionIdParam);
            throw new PromotionIdException(
                    "PROMOTION_ID is not configured in manifest. Expected parameter: "
                            + promotionIdParam);
        }

        return result;
    }

    /**
     * Returns false when the flag is absent, when the package is not found, or when the meta-data
     * is null (caught as a NullPointerException).
     */
    public final boolean isServerNotificationForbidden() {
        boolean result = false;

        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            result = bundle.getBoolean("com.belvaren.sdk.monetization.APP_SERVER_NOTIFICATION_FORBIDDEN");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(DonateDataService.class.toString(), "Failed to load meta-data, NameNotFound: " +
                    e.getMessage());
        } catch (NullPointerException e) {
            Log.e(DonateDataService.class.toString(), "Failed to load meta-data, NullPointer: " +
                    e.getMessage());
        }

        return result;
    }

    /**
     * A TEST_MODE value of true selects the test server address; otherwise the production address
     * is returned.
     */
    public final String getServerUrl() {
        Boolean testMode = getBooleanMetaData(this.testModeParam, false);
        return testMode ? testServerUrl : serverUrl;
    }

}
