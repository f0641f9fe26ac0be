/*
 * Callback receiving a selected color with its tag, or an added color.
 */
package com.qualara.spider;

public interface ColorPickListener {

    void onColorSelected(int color, int tag);
    void onColorAdded(int color);

}
