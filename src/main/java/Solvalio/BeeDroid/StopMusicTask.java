package Solvalio.BeeDroid;

/**
 * Runnable that hides the start activity's ads when run.
 */
final class StopMusicTask implements Runnable {

    final GameplayActivity activity;

    StopMusicTask(GameplayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        BeeDroidStartActivity.instance.adManager.hideAd();
    }
}
