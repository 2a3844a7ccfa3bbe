/*
 * Runnable posted by ComixView that sends ComixActivity.instance to level select.
 */
package Solvalio.BeeDroid;

final class FinishComixRunnable
    implements Runnable
{
    final ComixView view;

    FinishComixRunnable(ComixView comixview)
    {
        view = comixview;
    }

    @Override
    public final void run()
    {
        ComixActivity.instance.goToLevelSelect();
    }
}
