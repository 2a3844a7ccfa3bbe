/*
 * Runnable that closes the gameplay activity and opens level select, using an intent built from
 * the application context.
 */
package Solvalio.BeeDroid;

import android.content.Context;
import android.content.Intent;

final class ReturnToLevelSelectTask implements Runnable {

    final GameplayActivity activity;

    ReturnToLevelSelectTask(GameplayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.finish();

        Context applicationContext = this.activity.getApplicationContext();
        Intent intent = new Intent(applicationContext, LevelSelectActivity.class);
        this.activity.startActivity(intent);
    }

}
