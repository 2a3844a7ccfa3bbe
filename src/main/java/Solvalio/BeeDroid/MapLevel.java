/*
 * Holds one map item's position, square size and drawable index; LevelMapRenderer uses it for both
 * level nodes and decorations.
 */
package Solvalio.BeeDroid;

final class MapLevel {

    final LevelMapRenderer owner;
    public int tileIndex;
    public int size;
    public float x;
    public float y;
    public boolean unlocked;
    public int rating;
    public boolean visible;

    public MapLevel(LevelMapRenderer owner,int id, int x, int y) {
        this.owner = owner;
        tileIndex=id;
        this.x=(float)x;
        this.y=(float)y;
        unlocked=true;
        rating=0;
    }
}
