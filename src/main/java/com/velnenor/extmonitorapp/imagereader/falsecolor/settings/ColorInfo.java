/*
 * Holds one false-color band: a list position, an int color and a from/to range. toArray flattens
 * it in position, from, to, color order for storage, and copy and preset fill it in place.
 */
package com.velnenor.extmonitorapp.imagereader.falsecolor.settings;

import com.velnenor.extmonitorapp.imagereader.falsecolor.settings.colorpalette.ColorPalette;

import java.util.ArrayList;
import java.util.List;

/**
 * ColorInfo.
 */
public class ColorInfo {

    public int position;

    public int color;

    public int from;

    public int to;

    /**
     * Joins from and to with a space and adds a trailing percent sign, so from 10 and to 20 give
     * "10 20%".
     */
    public String getPercent() {
        StringBuilder builder = new StringBuilder();
        builder.append(from).append(" ").append(to).append("%");
        return builder.toString();
    }

    public List<Integer> toArray() {
        List<Integer> item = new ArrayList<>();
        item.add(position);
        item.add(from);
        item.add(to);
        item.add(color);

        return item;
    }

    public void copy(ColorInfo colorInfo) {
        position = colorInfo.position;
        color = colorInfo.color;
        from = colorInfo.from;
        to = colorInfo.to;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(" position=").append(position)
                .append(" color=").append(color)
                .append(" from=").append(from)
                .append(" to=").append(to);
        return builder.toString();
    }

    /**
     * Leaves position untouched, because addColorInfo overwrites it with the current stored count.
     */
    public void preset() {
        this.color = ColorPalette.DefaultColor.TURQUOISE_BLUE.getColor();
        this.from = 10;
        this.to = 20;
    }
}
