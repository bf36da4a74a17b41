/*
 * Describes each tutorial as an enum constant holding a page count, a completion flag bit, a media
 * type and parallel per-page arrays of drawable ids, looping flags, title string ids and
 * description string ids. Model variants of one tutorial differ only in which resource ids they
 * point to, so choosing a constant picks the texts and images for a device model. Callers read the
 * values through plain getters, and nothing is computed or checked at run time.
 */
package com.velnenor.extmonitorapp.tutorial;

import com.velnenor.extmonitorapp.R;

/**
 * Package-private, so only code in this package can name these constants. Every constant shown has
 * pageNum 1 and one-element arrays, which keeps each array's length equal to the page count.
 */
enum TutorialType {

    /** Overview tutorial for not HDMI model. **/
    OVERVIEW_UVC(1, 1,
            PagingTutorialContentView.MediaContentsResourceType.IMAGE,
            new int[]{R.drawable.somc_monitor_tutorial_overview_uvc_icn},
            new boolean[]{false},
            new int[]{R.string.monitor_strings_tutorial_title_overview_txt},
            new int[]{R.string.monitor_strings_tutorial_contents_overview_txt}
    ),

    /** Overview tutorial for not HDMI model. **/
    OVERVIEW_UVC_23_1H(1, 1,
            PagingTutorialContentView.MediaContentsResourceType.IMAGE,
            new int[]{R.drawable.somc_monitor_tutorial_overview_uvc_icn},
            new boolean[]{false},
            new int[]{R.string.monitor_strings_tutorial_title_overview_txt},
            new int[]{R.string.monitor_strings_tutorial_contents_overview_23_1h_txt}
    ),

    /** Overview tutorial for HDMI model. **/
    OVERVIEW_UVC_HDMI(1, 1,
            PagingTutorialContentView.MediaContentsResourceType.IMAGE,
            new int[]{R.drawable.somc_monitor_tutorial_overview_hdmi_icn},
            new boolean[]{false},
            new int[]{R.string.monitor_strings_tutorial_title_overview_txt},
            new int[]{R.string.monitor_strings_tutorial_contents_overview_hdmi_txt}
    ),

    /** How to connect tutorial for not HDMI model. **/
    HOW_TO_CONNECT_UVC(1, 2,
            PagingTutorialContentView.MediaContentsResourceType.IMAGE,
            new int[]{R.drawable.somc_monitor_tutorial_how_to_connect_icn},
            new boolean[]{false},
            new int[]{R.string.monitor_strings_tutorial_title_how_to_connect_txt},
            new int[]{R.string.monitor_strings_tutorial_contents_how_to_connect_uvc_only_txt}
    ),

    /** How to connect tutorial for HDMI model. **/
    HOW_TO_CONNECT_UVC_HDMI(1, 2,
            PagingTutorialContentView.MediaContentsResourceType.IMAGE,
            new int[]{R.drawable.somc_monitor_tutorial_how_to_connect_icn},
            new boolean[]{false},
            new int[]{R.string.monitor_strings_tutorial_title_how_to_connect_txt},
            new int[]{R.string.monitor_strings_tutorial_contents_how_to_connect_uvc_hdmi_txt}
    ),

    /** How to connect tutorial for HDMI only model. **/
    HOW_TO_CONNECT_HDMI(1, 2,
            PagingTutorialContentView.MediaContentsResourceType.IMAGE,
            new int[]{R.drawable.somc_monitor_tutorial_how_to_connect_icn},
            new boolean[]{false},
            new int[]{R.string.monitor_strings_tutorial_title_how_to_connect_txt},
            new int[]{R.string.monitor_strings_tutorial_contents_how_to_connect_hdmi_only_txt}
    ),

    /** Camera live streaming tutorial **/
    STREAMING(1, 4,
            PagingTutorialContentView.MediaContentsResourceType.IMAGE,
            new int[]{R.drawable.somc_monitor_tutorial_live_streaming_icn},
            new boolean[]{false},
            new int[]{R.string.monitor_strings_tutorial_title_live_streaming_txt},
            new int[]{R.string.monitor_strings_tutorial_contents_tutorial_live_streaming_page_txt}
    ),

    /** Remote control tutorial **/
    CONTROL(1, 8,
            PagingTutorialContentView.MediaContentsResourceType.IMAGE,
            new int[]{R.drawable.somc_monitor_tutorial_camera_control_icn},
            new boolean[]{false},
            new int[]{R.string.monitor_strings_tutorial_title_remote_control_txt},
            new int[]{R.string.monitor_strings_tutorial_contents_tutorial_remote_control_page_txt}
    );

    /**
     * Number of pages; each per-page array is read by page index, so it should hold this many
     * entries.
     */
    private final int pageNum;

    /**
     * Single-bit value: the overview variants use 1, the connect variants 2, STREAMING 4 and
     * CONTROL 8. Distinct tutorials can therefore be combined with bitwise OR without clashing,
     * while model variants of one tutorial share a bit.
     */
    private final int doneFlag;

    /**
     * Tells the view how to treat the entries of contentsImageIdList; every constant here uses
     * IMAGE.
     */
    private final PagingTutorialContentView.MediaContentsResourceType
            mediaContentsResourceType;

    private final int[] contentsImageIdList;

    /**
     * Per-page flag paired by index with contentsImageIdList; all entries are false in the
     * constants shown.
     */
    private final boolean[] contentsCheckLoopingList;

    /**
     * String resource ids for page titles, indexed the same way as the image and description
     * arrays.
     */
    private final int[] contentsTitleIdList;

    private final int[] contentsDescriptionIdList;

    /**
     * Stores the arrays without copying, so each constant keeps the array instances created in its
     * own declaration.
     */
    private TutorialType(
            final int pageNum,
            final int doneFlag,
            final PagingTutorialContentView.MediaContentsResourceType
            mediaContentsResourceType,
            final int[] contentsImageIdList,
            final boolean[] contentsCheckLoopingList,
            final int[] contentsTitleIdList,
            final int[] contentsDescriptionIdList
    ) {
        this.pageNum = pageNum;
        this.doneFlag = doneFlag;
        this.mediaContentsResourceType = mediaContentsResourceType;
        this.contentsImageIdList = contentsImageIdList;
        this.contentsCheckLoopingList = contentsCheckLoopingList;
        this.contentsTitleIdList = contentsTitleIdList;
        this.contentsDescriptionIdList = contentsDescriptionIdList;
    }

    public int getPageNum() {
        return pageNum;
    }

    public int getDoneFlag() {
        return doneFlag;
    }

    public PagingTutorialContentView.MediaContentsResourceType getMediaContentsResourceType() {
        return mediaContentsResourceType;
    }

    /**
     * Returns the stored array itself, not a copy. A write by any caller changes the data for
     * every later use of this constant, because an enum constant is a single shared instance.
     */
    public int[] getContentsImageIdList() {
        return contentsImageIdList;
    }

    /**
     * Same sharing rule as the image ids: the returned array is the constant's own.
     */
    public boolean[] getContentsCheckLoopingList() {
        return contentsCheckLoopingList;
    }

    public int[] getContentsTitleIdList() {
        return contentsTitleIdList;
    }

    public int[] getContentsDescriptionIdList() {
        return contentsDescriptionIdList;
    }
}
