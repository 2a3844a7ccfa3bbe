/*
 * Runnable that closes the gameplay activity and opens the name-entry screen, built from the
 * application context.
 */
package Solvalio.BeeDroid;

import android.content.Context;
import android.content.Intent;

final class OpenEnterNameTask implements Runnable {

    final GameplayActivity activity;

    OpenEnterNameTask(GameplayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.finish();
        Context ctx = this.activity.getApplicationContext();
        Intent intent = new Intent(ctx, EnterNameActivity.class);
        this.activity.startActivity(intent);
    }

}
