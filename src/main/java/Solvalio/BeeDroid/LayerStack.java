/*
 * Holds an ordered array of scrolling tile layers and passes each draw and scroll call to every
 * layer in index order, so index 0 is painted underneath. Both calls do nothing while stopped is
 * set or no layers are assigned.
 */
package Solvalio.BeeDroid;

import android.graphics.Canvas;

import java.util.Random;

public final class LayerStack {

    public static Random random = new Random();
    public ScrollingTiles[] layers = null;
    public volatile boolean stopped = false;

    public LayerStack() {
        this.stopped = false;
    }

    public final void draw(Canvas canvas) {
        if (!this.stopped && this.layers != null) {
            for (int i = 0; i < this.layers.length; i++) {
                this.layers[i].draw(canvas);
            }
        }
    }

    public final void setLayers(ScrollingTiles[] layers) {
        this.layers = layers;
    }

    public final void update(float amount) {
        if (!this.stopped && this.layers != null) {
            for (int i = 0; i < this.layers.length; i++) {
                this.layers[i].update(amount);
            }
        }
    }

}
