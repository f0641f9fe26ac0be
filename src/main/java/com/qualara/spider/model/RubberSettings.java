package com.qualara.spider.model;

/**
 * Eraser stroke width.
 */
public class RubberSettings {
    /**
     * Starts at 20; nothing here limits the range.
     */
    public int width = 20;
}
