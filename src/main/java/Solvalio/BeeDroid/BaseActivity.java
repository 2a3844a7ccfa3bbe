package Solvalio.BeeDroid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.beltetor.sdk.rewards.RewardPage;
import com.beltetor.sdk.rewards.RewardPageListener;

import java.text.DecimalFormat;

public class BaseActivity extends SuperActivity implements RewardPageListener{

	AlertDialog dialog;
	String message;
	private RewardPage rewardPage;
	volatile boolean showingDialog = false;

	// sends the purchase SMS in as many parts as needed
	static void sendPurchaseSms(BaseActivity activity) {
		PendingIntent sentIntent = PendingIntent.getBroadcast(activity, 0, new Intent("SMS_SENT"), 0);
		PendingIntent deliveredIntent = PendingIntent.getBroadcast(activity, 0, new Intent("SMS_DELIVERED"), 0);
		activity.registerReceiver(new SmsSentReceiver(activity), new IntentFilter("SMS_SENT"));
		activity.registerReceiver(new SmsDeliveryReceiver(activity), new IntentFilter("SMS_DELIVERED"));
		SmsManager smsManager = SmsManager.getDefault();
		for (String part : smsManager.divideMessage("drsamsung beesway")) {
			smsManager.sendTextMessage("4449", null, part, sentIntent, deliveredIntent);
		}
	}

	static int getMaxPlayLevels(){
		return BeeApp.getInstance().getSharedPreferences("BeeApp", MODE_PRIVATE).getInt("maxPL", 5);
	}
	
	static boolean isFreeLimitLeft(){
		return getMaxPlayLevels() < 33;
	}
	
	public final void showBuyDialog() {
		if (!showingDialog) {
			showingDialog = true;
			runOnUiThread(new ConnectionCheckTask(this));
		}
	}
	
    public final boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);                      
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();                                                      
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
	
	@Override
	protected void onCreate(Bundle saved) {
		super.onCreate(saved);
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 1) {
			try{
				if ( BeeDroidStartActivity.instance.monetization != null){
					BeeDroidStartActivity.instance.monetization.registerListener( BeeApp.getInstance().engine);
					BeeDroidStartActivity.instance.monetization = null;
				}
				BeeDroidStartActivity.instance.monetization = new com.belvaren.sdk.monetization.MonetizationCore(BeeApp.getInstance().engine, this);
			} catch(com.belvaren.sdk.monetization.exception.PromotionIdException e){
				Toast.makeText(this, "Your country is not  available", Toast.LENGTH_SHORT).show();
				showingDialog = false;
				return null;
			}
			
			com.belvaren.sdk.monetization.PaymentOptions tariff;
			try {
				tariff = BeeDroidStartActivity.instance.monetization.queryTariff(BeeApp.getInstance().engine.str(3), 100, 50, 100);
			} catch (Exception e) {
				Toast.makeText(this, "Your country is not available", Toast.LENGTH_SHORT).show();
				showingDialog = false;
				return null;
			}
			if (tariff == null){
				Toast.makeText(this, "Your country is not available", Toast.LENGTH_SHORT).show();
				showingDialog = false;
				return null;
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(
				        "Ar\u0435 you want to buy next levels?" + tariff.getCurrencyCode() + " " +
	                    new DecimalFormat("#.##").format(tariff.getTariffId().intValue() /100f) + ")?"
				    		)
				    				.setCancelable(false)
				    				.setPositiveButton("Yes", new PurchaseClickListener(this, BeeDroidStartActivity.instance.monetization, tariff))
				    				.setNegativeButton("No", new CancelClickListener(this));
				dialog = builder.create();
				return dialog;
			}
		} else if (id == 2){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Это демо версия игры. Хотите купить полную версию?..")
			.setCancelable(false)
			.setPositiveButton("Да", new BuyClickListener(this))
			.setNegativeButton("нет", new ExitClickListener(this));
			dialog = builder.create();
			return dialog;
		} else if (id == 3){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	  		
			builder.setMessage("Для покупки полной версии игры необходимо отправить СМС стоимостью 100 руб. с НДС. Отправить?")
			.setCancelable(false)
			.setPositiveButton("Да", new SendSmsClickListener(this))
			.setNegativeButton("нет", new DismissClickListener(this));
			dialog = builder.create();
			return dialog;
		} else 	return super.onCreateDialog(id);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (rewardPage != null) {
			rewardPage.removeListener(this); 
			rewardPage.dismiss(); 
			rewardPage = null;
		}
	}

	@Override
	public void onPageCanceled() {
	}

	@Override
	public void onPageClose() {
	}

	@Override
	public void onPageOpen() {
	}

	@Override
	public void onPurchaseFailed(String product, int cost) {
		Toast.makeText(this, String.format("onPurchaseFailed() Product Id:%1$s, Product Cost:%2$d ", product, cost), Toast.LENGTH_LONG).show();
		 
	}

	@Override
	public void onPurchaseSucceeded(String product, int cost, String currency) {
		BeeApp.getInstance().engine.grantPurchase();
	}

	@Override
	public void onRewardSelected() {
	}

}
