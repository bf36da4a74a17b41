package com.velnenor.extmonitorapp.imagereader.falsecolor.settings;

/**
 * Edit Mode Enum.
 */
enum EditMode {

    /**
     * Reorder by drag, edit range and color, with an "add color" row.
     */
    Sort,

    /**
     * Checkbox selection for deletion.
     */
    Delete,

    /**
     * Pick an entry to append and finish.
     */
    Add;

}
