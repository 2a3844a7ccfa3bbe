/*
 * Runnable that hides the shared ad through the start activity's ad manager when run.
 */
package Solvalio.BeeDroid;

final class HideAdTask implements Runnable {

    final GameplayActivity activity;

    HideAdTask(GameplayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        BeeDroidStartActivity.instance.adManager.hideAd();
    }
}
