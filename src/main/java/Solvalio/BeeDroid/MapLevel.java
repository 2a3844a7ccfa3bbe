package Solvalio.BeeDroid;

/**
 * A positioned tile used both for levels and for decorations. Only decorations use tileIndex and
 * visible.
 */
final class MapLevel {

    final LevelMapRenderer owner;
    public int tileIndex;
    public int size;
    public float x;
    public float y;
    public boolean unlocked;
    public int rating;
    public boolean visible;

    public MapLevel(LevelMapRenderer owner0,int id, int x0, int y0) {
        owner = owner0;
        tileIndex=id;
        x=(float)x0;
        y=(float)y0;
        // Unlocked by default. The renderer overwrites this for levels.
        unlocked=true;
        rating=0;
    }
}
