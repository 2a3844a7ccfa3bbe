/*
 * Carries one horizontal scroll delta from postEvent to LevelMapRenderer's update loop.
 */
package Solvalio.BeeDroid;

final class ScrollEvent {

    final LevelMapRenderer owner;
    public int scrollDelta;

    ScrollEvent(LevelMapRenderer owner) {
        this.owner=owner;
    }
}
