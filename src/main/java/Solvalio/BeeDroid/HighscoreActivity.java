/*
 * Shows the top ten high-score entries, each name beside its score, in a fullscreen layout that
 * keeps the screen on. Pressing OK returns to the start screen. Music starts from onActivated,
 * which the base class calls on resume once the device is unlocked, and all music pauses whenever
 * the activity pauses.
 */
package Solvalio.BeeDroid;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class HighscoreActivity extends SuperActivity implements View.OnClickListener {

    @Override
    public void onClick(View target) {
        switch (target.getId()) {
            case R.id.hsok:
                Intent intent = new Intent(target.getContext(), BeeDroidStartActivity.class);
                this.startActivity(intent);
                this.finish();
                break;
        }
    }

    @Override
    protected final void onActivated() {
        MusicPlayer.playMusic(this);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        // requestWindowFeature must come before setContentView, or Android throws; the fullscreen
        // flags are set at the same point.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                  WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.setContentView(R.layout.highscore);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Button button = (Button) this.findViewById(R.id.hsok);
        button.setOnClickListener(this);

        // The table is only read here, to fill the ten rows below.
        HighscoreTable table = new HighscoreTable(this.getApplicationContext());

        // Rows pair text views in order: entry i's name goes to str(2i+1) and its score to
        // str(2i+2). So entry 0 fills str1 and str2, and entry 9 fills str19 and str20. Scores are
        // written with Long.toString, without digit grouping.
        TextView name1 = (TextView) this.findViewById(R.id.str1);
        TextView score1 = (TextView) this.findViewById(R.id.str2);
        name1.setText(table.getName(0));
        score1.setText(Long.toString(table.getScore(0)));

        TextView name2 = (TextView) this.findViewById(R.id.str3);
        TextView score2 = (TextView) this.findViewById(R.id.str4);
        name2.setText(table.getName(1));
        score2.setText(Long.toString(table.getScore(1)));

        TextView name3 = (TextView) this.findViewById(R.id.str5);
        TextView score3 = (TextView) this.findViewById(R.id.str6);
        name3.setText(table.getName(2));
        score3.setText(Long.toString(table.getScore(2)));

        TextView name4 = (TextView) this.findViewById(R.id.str7);
        TextView score4 = (TextView) this.findViewById(R.id.str8);
        name4.setText(table.getName(3));
        score4.setText(Long.toString(table.getScore(3)));

        TextView name5 = (TextView) this.findViewById(R.id.str9);
        TextView score5 = (TextView) this.findViewById(R.id.str10);
        name5.setText(table.getName(4));
        score5.setText(Long.toString(table.getScore(4)));

        TextView name6 = (TextView) this.findViewById(R.id.str11);
        TextView score6 = (TextView) this.findViewById(R.id.str12);
        name6.setText(table.getName(5));
        score6.setText(Long.toString(table.getScore(5)));

        TextView name7 = (TextView) this.findViewById(R.id.str13);
        TextView score7 = (TextView) this.findViewById(R.id.str14);
        name7.setText(table.getName(6));
        score7.setText(Long.toString(table.getScore(6)));

        TextView name8 = (TextView) this.findViewById(R.id.str15);
        TextView score8 = (TextView) this.findViewById(R.id.str16);
        name8.setText(table.getName(7));
        score8.setText(Long.toString(table.getScore(7)));

        TextView name9 = (TextView) this.findViewById(R.id.str17);
        TextView score9 = (TextView) this.findViewById(R.id.str18);
        name9.setText(table.getName(8));
        score9.setText(Long.toString(table.getScore(8)));

        TextView name10 = (TextView) this.findViewById(R.id.str19);
        TextView score10 = (TextView) this.findViewById(R.id.str20);
        name10.setText(table.getName(9));
        score10.setText(Long.toString(table.getScore(9)));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Music is paused whenever this screen leaves the foreground and is restarted by
        // onActivated on return.
        MusicPlayer.pauseAll();
    }
}
