/*
 * Handles a click on the purchase dialog. It clears the activity's dialog flag and asks the
 * billing client to send an SMS payment for the product's tariff. The returned value is stored in
 * activity.message, and a wait toast is shown.
 */
package Solvalio.BeeDroid;

import android.content.DialogInterface;
import android.widget.Toast;

final class PurchaseClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final BaseActivity activity;
    com.belvaren.sdk.monetization.MonetizationCore billingClient;
    com.belvaren.sdk.monetization.PaymentOptions productInfo;

    PurchaseClickListener(BaseActivity baseactivity, com.belvaren.sdk.monetization.MonetizationCore client, com.belvaren.sdk.monetization.PaymentOptions product)
    {
        activity = baseactivity;
        billingClient = client;
        productInfo = product;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // Cleared before the attempt, so the flag is false even when sending fails.
        activity.showingDialog = false;
        try
        {
            BaseActivity baseactivity = activity;
            com.belvaren.sdk.monetization.MonetizationCore client = billingClient;
            // Inside the try, so an exception here also leads to the "not available" toast.
            productInfo.getCurrencyCode();
            baseactivity.message = client.sendSmsPayment(productInfo.getTariffId(), "full");
        }
        catch(Exception localException)
        {
            // Any exception shows this short toast and returns before the wait toast.
            Toast.makeText(BeeDroidStartActivity.instance, "Your country is not available", Toast.LENGTH_SHORT).show();
            return;
        }
        
        Toast.makeText(BeeDroidStartActivity.instance, "please wait...", Toast.LENGTH_LONG).show();
    }
}
