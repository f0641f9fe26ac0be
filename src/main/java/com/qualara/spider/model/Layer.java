package com.qualara.spider.model;

/**
 * A drawing layer: its path id, the cache key of its bitmap (-1 for none) and its path count.
 */
public class Layer {
    public int id;
    public int bitmapKey;
    public int pathCount;
    /**
     * Both flags start true; the constructor leaves them so.
     */
    public boolean editable = true;
    public boolean visible = true;

    public Layer(int id, int bitmapKey) {
        this.id = id;
        this.bitmapKey = bitmapKey;
    }
}
