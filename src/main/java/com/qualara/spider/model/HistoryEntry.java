package com.qualara.spider.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One step of the drawing history: the layers, the selected layer and how many stroke points
 * existed at that step.
 */
public class HistoryEntry {
    public List<Layer> layers = new ArrayList<>();
    public int currentLayer;
    /**
     * The store's getLatestValue reports this field of the newest entry.
     */
    public int pointCount;
}
