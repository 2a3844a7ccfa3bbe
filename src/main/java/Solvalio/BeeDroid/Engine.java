package Solvalio.BeeDroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.io.IOException;
import java.util.zip.ZipFile;

public class Engine implements com.belvaren.sdk.monetization.PurchaseListener{
	

	static{
		System.loadLibrary("engine");
	}
    private native void init(long canary);
    public native int next(int levelIndex); 
    
    public Engine(){
    	// unless the app is debuggable, the CRC of classes.dex is handed to the native engine
		int flags = BeeApp.getInstance().getApplicationInfo().flags;
		flags &= 0x2;
		boolean debugging = (flags != 0) ? true : false;
		
		if(!debugging){
			long crc = 0;
			try {
				crc = new ZipFile(BeeApp.getInstance().getApplicationInfo().sourceDir).getEntry("classes.dex").getCrc();
			} catch (IOException e) {
				// swallow it
			}		
			init(crc);
			try {
				@SuppressWarnings("unused")
				com.belvaren.sdk.monetization.MonetizationInitializer initializer = new com.belvaren.sdk.monetization.MonetizationInitializer(BeeApp.getInstance());
			} catch (com.belvaren.sdk.monetization.exception.PromotionIdException e) {
				// swallow it
			}
		}
    }
    public final void pause(){
    	save();
		if (LevelSelectActivity.instance != null)
			LevelSelectActivity.instance.stopGame();
    }

    @Override
    public final void onPurchaseStateChanged(com.belvaren.sdk.monetization.PurchaseState changedState){    	
        if (changedState.equals(com.belvaren.sdk.monetization.PurchaseState.MONEY_CHARGED)) {
        	grantPurchase();
        } else {
            if (changedState.equals(com.belvaren.sdk.monetization.PurchaseState.CANCELLED)){        	
	    		Toast.makeText(BeeApp.getInstance(),  str(0), Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    native void save();
    public native String  str(int index); 
    public final void grantPurchase(  ){
 	   if (BeeDroidStartActivity.instance != null)
 		if (BeeDroidStartActivity.instance.tracker != null)
			BeeDroidStartActivity.instance.tracker.trackEvent(str(1), "GetJar", "Gold");
		int next = BaseActivity.getMaxPlayLevels() + 5;
		SharedPreferences sp = BeeApp.getInstance().getSharedPreferences("BeeApp", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("charged", true);
		editor.putInt("maxPL", + next);
		editor.commit();
		if (LevelSelectActivity.instance != null)
			LevelSelectActivity.instance.stopGame();
    }
}
