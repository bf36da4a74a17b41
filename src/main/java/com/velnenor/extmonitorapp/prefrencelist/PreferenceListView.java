/*
 * Hosts a RecyclerView of preference choices that opens and closes with a left-anchored horizontal
 * scale animation. createList installs a new PreferenceListAdapter and hides the list;
 * toggleListView then opens or closes it. A row click reaches the internal listener, which records
 * the ClickInfo and closes the list. The caller's listener receives that ClickInfo only after the
 * close animation ends and the list is gone. mIsAnimating drops overlapping open and close
 * requests, and mIsClick blocks toggling until a pending click has been delivered.
 */
package com.velnenor.extmonitorapp.prefrencelist;

import android.content.Context;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.util.LogUtil;

public class PreferenceListView extends RelativeLayout {
    private static final String     TAG                    = "PreferenceListView";
    /**
     * Duration in milliseconds of each open and close animation.
     */
    private static final int        ANIMATION_TIME         = 100;

    protected Context               mContext;
    protected Preferences           mPref;
    RecyclerView                    mRecyclerView;
    PreferenceListAdapter           mPreferenceListAdapter;
    PreferenceListListener          mUIPreferenceListListener;
    private ClickInfo               mClickInfo             = new ClickInfo();
    /**
     * True from a row click until the close animation delivers it. While set, it lets that close
     * run even mid-animation and makes toggleListView ignore requests.
     */
    private boolean                 mIsClick;
    private boolean                 mIsAnimating;
    /**
     * Scratch buffers reused by getRegion, so each result it returns is overwritten by its next
     * call.
     */
    private int[]                   mLocation              = new int[2];
    private Region                  mRegion                = new Region();

    public PreferenceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PreferenceListView(Context context) {
        this(context, null);
    }

    public void init(Context context) {
        mContext = context;

        mRecyclerView = new RecyclerView(mContext);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        addView(mRecyclerView, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Given to each adapter. Instead of notifying the caller directly, it defers delivery to the
     * end of closeListViewAnimation.
     */
    private PreferenceListListener mInternalModeListListener = new PreferenceListListener() {
        @Override
        public void onClick(ClickInfo clickInfo) {
            mIsClick   = true;
            mClickInfo = clickInfo;
            closeListView();
        }
    };

    public interface PreferenceListListener {
        void onClick(ClickInfo clickInfo);
    }

    /**
     * Must run before toggleListView, since it installs the adapter and the caller's listener.
     * Each new adapter starts with the list hidden and the pending-click flag cleared.
     */
    public void createList(Enum<?> preferenceKey, Enum[] values, PreferenceListListener uiPreferenceListListener) {
        mIsClick                = false;
        mUIPreferenceListListener = uiPreferenceListListener;

        mPreferenceListAdapter = new PreferenceListAdapter(mContext,
                R.layout.preference_list_view_item, preferenceKey, values, mInternalModeListListener);

        mRecyclerView.setAdapter(mPreferenceListAdapter);
        mRecyclerView.setVisibility(View.GONE);
    }

    public void toggleListView() {
        LogUtil.d(TAG, "toggleListView mIsClick="+mIsClick + "mRecyclerView.getVisibility="+mRecyclerView.getVisibility());
        // While a selected row's close is pending, toggles are ignored so the list cannot reopen
        // before the click is delivered.
        if(mIsClick) {
            return;
        }

        if(mRecyclerView.getVisibility() == View.VISIBLE) {
            closeListView();
        } else {
            openListView();
        }
    }

    private void openListView() {
        LogUtil.d(TAG, "openListView");
        openListViewAnimation(mRecyclerView);
    }

    private void openListViewAnimation(View view) {
        // While either animation runs, open and close requests are dropped, not queued, except a
        // close that carries a list click.
        if(mIsAnimating) {
            return;
        }

        mIsAnimating = true;

        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        // With the pivot at the top-left corner and the X scale starting at 0, the list grows
        // rightward from its left edge over ANIMATION_TIME.
        view.setPivotX(0);
        view.setPivotY(0);
        view.setScaleX(0);
        view.setScaleY(1);
        Runnable endRunnable = () -> {
            mIsAnimating = false;
            LogUtil.d(TAG, "openListViewAnimation end");
        };
        view.animate().setDuration(ANIMATION_TIME)
                .scaleX(1)
                .scaleY(1)
                .withEndAction(endRunnable)
                .start();
    }

    public void closeListView() {
        LogUtil.sd(TAG, "closeListView");
        closeListViewAnimation(mRecyclerView);
    }

    private void closeListViewAnimation(View view) {
        if(mIsAnimating && !mIsClick) {
            return;
        }

        mIsAnimating = true;
        // When a click interrupts an opening, cancelling skips the open animation's end action.
        // mIsAnimating then stays true until this close's end action resets it.
        view.animate().cancel();

        Runnable endRunnable = () -> {
            mIsAnimating = false;
            // The list is hidden and mIsClick cleared before the caller's listener runs, so the
            // caller sees a closed list and can toggle it again.
            view.setVisibility(View.GONE);
            if(mIsClick) {
                mIsClick = false;
                mUIPreferenceListListener.onClick(mClickInfo);
            }
            LogUtil.d(TAG, "closeListViewAnimation end");
        };
        view.animate().setDuration(ANIMATION_TIME)
                .scaleX(0)
                .withEndAction(endRunnable)
                .start();
    }

    public static class ClickInfo {
        public Enum<?>       preferenceKey;
        public View          view;
        public Enum          value;
        public boolean       isValueChanged;
    }

    /**
     * Returns true only when the list is visible and the two positions differ; a hidden list
     * always yields false.
     */
    public boolean isListViewClose(int firstPosition, int position) {
        boolean ret = false;
        if(mRecyclerView.getVisibility() != View.VISIBLE) {
            return ret;
        }

        if(position != firstPosition) {
            ret = true;
        }
        return ret;
    }

    public boolean isListViewVisible() {
        return mRecyclerView.getVisibility() == View.VISIBLE ? true : false;
    }

    public boolean isListViewTouched(MotionEvent motionEvent, View titleView) {
        if(mRecyclerView.getVisibility() != View.VISIBLE) {
            return false;
        }

        // Raw coordinates are screen-relative, matching the on-screen rectangles from getRegion.
        // Each contains check runs before the next getRegion call overwrites the shared Region.
        boolean isTitleTouched = getRegion(titleView).contains((int) motionEvent.getRawX(), (int) motionEvent.getRawY());
        boolean isListTouched  = getRegion(mRecyclerView).contains((int) motionEvent.getRawX(), (int) motionEvent.getRawY());

        return isTitleTouched || isListTouched;
    }

    private Region getRegion(View view) {
        view.getLocationOnScreen(mLocation);

        int startX = mLocation[0];
        int startY = mLocation[1];
        // Example: a view at screen position (40, 300) sized 200 by 80 gives the rectangle (40,
        // 300) to (240, 380).
        int endX   = startX + view.getWidth();
        int endY   = startY + view.getHeight();

        mRegion.set(startX, startY, endX, endY);

        return mRegion;
    }

}
