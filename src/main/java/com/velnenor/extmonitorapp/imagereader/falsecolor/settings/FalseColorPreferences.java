/*
 * Stores the false-color bands for one mode as a flat int array under that mode's key, four ints
 * per band. Each operation reads the whole array, changes the decoded list and writes all of it
 * back. The position field is both the sort key and the identity used to update or delete a band.
 */
package com.velnenor.extmonitorapp.imagereader.falsecolor.settings;

import android.content.Context;

import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * False Color Preferences.
 */
public class FalseColorPreferences {

    private static final String TAG = "FalseColorPreferences";

    private static DataPositionComparator sDataPositionComparator =
            new DataPositionComparator();

    private Context mContext;

    private Preferences.KeyEnum.FalseColorMode mFalseColorMode;

    public FalseColorPreferences(Context context, Preferences.KeyEnum.FalseColorMode mode) {
        mContext = context;

        mFalseColorMode = mode;
    }

    public void addColorInfo(ColorInfo colorInfo) {

        LogUtil.d(TAG, ".addColorInfo colorInfo=" + colorInfo);
        List<ColorInfo> colorInfoList = getColorInfoFromPreference();

        // A new band takes the next position, e.g. three stored bands give position 3; this relies
        // on positions running from 0 to n-1.
        colorInfo.position = colorInfoList.size();
        colorInfoList.add(colorInfo);

        setColorInfoToPreference(colorInfoList);
    }

    public void updateColorInfo(ColorInfo updateColorInfo) {

        LogUtil.d(TAG, ".updateColorInfo updateColorInfo=" + updateColorInfo);
        List<ColorInfo> colorInfoList = getColorInfoFromPreference();

        // Only the first entry with the same position is overwritten; with no match the list is
        // written back unchanged.
        for (ColorInfo colorInfo : colorInfoList) {

            if (updateColorInfo.position == colorInfo.position) {

                colorInfo.copy(updateColorInfo);
                break;
            }
        }

        setColorInfoToPreference(colorInfoList);
    }

    /**
     * Numbers the bands 0 to n-1 in the order given and stores them in that order, so a reordered
     * list keeps its new order.
     */
    public synchronized void setPositions(List<ColorInfo> colorInfoList) {

        int pos = 0;
        for (ColorInfo colorInfo : colorInfoList) {

            colorInfo.position = pos;
            LogUtil.d(TAG, ".setPositions getPercent=" + colorInfo.getPercent() +
                            " colorInfo.position=" + colorInfo.position);
            pos++;
        }

        setColorInfoToPreference(colorInfoList);
    }

    public List<ColorInfo> getColorInfoList() {

        List<ColorInfo> colorInfoList = getColorInfoFromPreference();

        // Stored order need not follow position, so callers get the bands sorted in ascending
        // position.
        Collections.sort(colorInfoList, sDataPositionComparator);

        return colorInfoList;
    }

    public void delete(List<Integer> deletePackageList) {

        for (Integer position : deletePackageList) {
            LogUtil.d(TAG, ".delete position=" + position);
        }

        List<ColorInfo> colorInfoList = getColorInfoFromPreference();

        for (Iterator<ColorInfo> it = colorInfoList.iterator(); it.hasNext();) {
            // Autoboxing makes contains compare position values, not list indexes.
            if (deletePackageList.contains(it.next().position)) {
                it.remove();
            }
        }

        setColorInfoToPreference(colorInfoList);
        // Closes the gaps left by removal; e.g. positions 0, 1, 2, 3 with 1 deleted become 0, 2, 3
        // and are then renumbered 0, 1, 2.
        setPositions(getColorInfoList());
    }

    private static class DataPositionComparator implements Comparator<ColorInfo>, Serializable {
        @Override
        public int compare(ColorInfo left, ColorInfo right) {
            return left.position - right.position;
        }
    }

    private List<ColorInfo> getColorInfoFromPreference() {
        List<ColorInfo> list = new ArrayList<ColorInfo>();

        // Reads the array stored under this mode's key; the loop reads up to i + 3, so its length
        // must be a multiple of four.
        int[] array = Preferences.getInstance(mContext).
                getIntArray(mFalseColorMode.keyIntArray);

        // Stored as consecutive groups of position, from, to, color
        for (int i = 0; i < array.length; i = i + 4) {

            ColorInfo colorInfo = new ColorInfo();
            colorInfo.position = array[i];

            colorInfo.color = array[i + 3];
            colorInfo.from = array[i + 1];
            colorInfo.to = array[i + 2];

            LogUtil.d(TAG, "getColorInfoFromPreference  colorInfo=" + colorInfo.toString());
            list.add(colorInfo);
        }

        return list;
    }

    private void setColorInfoToPreference(List<ColorInfo> colorInfoList) {

        List<Integer> dataList = new ArrayList<>();

        for (ColorInfo colorInfo : colorInfoList) {

            // toArray yields position, from, to, color, matching the offsets the reader uses; e.g.
            // one band gives [0, 10, 20, color].
            dataList.addAll(colorInfo.toArray());
        }

        int[] array = dataList.stream().mapToInt(Integer::intValue).toArray();

        for (int value : array) {
            LogUtil.d(TAG, ".setColorInfoToPreference value=" + value);
        }

        Preferences.getInstance(mContext).
                putIntArray(mFalseColorMode.keyIntArray, array);
    }
}
