package Solvalio.BeeDroid;

import android.app.Application;

public class BeeApp extends Application {

	private static BeeApp instance;
	 
    public static BeeApp getInstance() {
      return instance;
    }
  
    public Engine engine;
    
    @Override
    public void onCreate() {
      super.onCreate();

      instance = this;
      engine = new Engine();
    }
}
