package Solvalio.BeeDroid;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class EnterNameActivity extends Activity implements View.OnClickListener {

	private final String defaultName = "Beekeeper";
	private SharedPreferences prefs;
	private static boolean backPressed = true;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ok:
			startActivity( new Intent( view.getContext(), HighscoreActivity.class ) );
			HighscoreTable table = new HighscoreTable(getApplicationContext());
			String name = (  (EditText)findViewById(R.id.edit)).getText().toString();
			table.addScore(name, HighscoreTable.lastScore);
		    SharedPreferences.Editor editor = prefs.edit();
		    editor.putString("lastEnteredName", name);
		    editor.commit();
			finish();
			break;
		}

		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				 	 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.enter_name);
		((Button)findViewById(R.id.ok)).setOnClickListener(this);
		((TextView)findViewById(R.id.enter_name_str)).setText("You've got " + 
				HighscoreTable.lastScore + ". Enter your name please.");
		prefs = getApplicationContext().getSharedPreferences("BeeApp",MODE_PRIVATE);
		String lastEnteredName = prefs.getString("lastEnteredName", defaultName);
		( (EditText) findViewById(R.id.edit)).setText(lastEnteredName);		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK) 
			backPressed = true;
		return false;
	}
	
	@Override
	protected void onPause() {
    	super.onPause();
    	if (!backPressed){
    		MusicPlayer.pauseAll();
    	}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		backPressed = false;
		MusicPlayer.playMusic( this );
	}	
}
