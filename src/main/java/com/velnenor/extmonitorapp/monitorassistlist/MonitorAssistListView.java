package com.velnenor.extmonitorapp.monitorassistlist;

import android.content.Context;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * This class handles input and output of the monitor assist list.
 */
public class MonitorAssistListView extends RelativeLayout {
    private static final String TAG = MonitorAssistListView.class.getSimpleName();

    private static final int TAB_ID = 1;
    private static final int LIST_ID = 2;
    private static final int ANIMATION_TIME = 100;

    private List<BaseMonitorAssistController> mMonitorAssistControllerList
            = new ArrayList<>();

    private Context mContext;
    private TabLayout mTabLayout;
    private RecyclerView mRecyclerView;
    private MonitorAssistListListener mUIMonitorAssistListListener;
    private MonitorAssistListAdapter mMonitorAssistListAdapter;

    private ClickInfo mClickInfo = new ClickInfo();
    private Preferences mPref;
    private int mRecyclerViewWidth;

    private boolean mIsClick; //If true, toggleListView is ignored.
    private boolean mIsListOn; //The expected state of the list view.
    private boolean mIsAnimating;
    private int[] mLocation = new int[2];
    private Region mRegion = new Region();

    /**
     * Remembers the last click, then forwards it. Tab changes from the adapter are ignored,
     * because TabLayout's own listener reports them.
     */
    private MonitorAssistListListener mInternalModeListListener = new MonitorAssistListListener() {
        @Override
        public void onClick(ClickInfo clickInfo) {
            mClickInfo = clickInfo;
            mUIMonitorAssistListListener.onClick(mClickInfo);
        }

        @Override
        public void onTabSelected(Preferences.KeyEnum.DispMode dispMode) {
        }
    };

    public MonitorAssistListView(Context context) {
        this(context, null);
    }

    public MonitorAssistListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Initializes class variables.
     * @param context The context object. Must not be null.
     */
    public void init(Context context) {
        mContext = context;
        mPref = Preferences.getInstance(mContext);

        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setHasFixedSize(true);
        // A second finger's touch is not split off to another child row.
        mRecyclerView.setMotionEventSplittingEnabled(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        mRecyclerView.setId(LIST_ID);

        RelativeLayout.LayoutParams recyclerViewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        recyclerViewLayoutParams.addRule(RelativeLayout.BELOW, TAB_ID);
        addView(mRecyclerView, recyclerViewLayoutParams);

        // The width is 0 until the first measure pass, so this listener waits for a real width and
        // then builds the tabs and footer at exactly the list's width. The list's BELOW rule
        // points at TAB_ID, which only exists after addTabView runs.
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mRecyclerViewWidth = mRecyclerView.getMeasuredWidth();
                LogUtil.d(TAG, "onGlobalLayout mRecyclerViewWidth=" + mRecyclerViewWidth
                        + " getMeasuredHeight=" + mRecyclerView.getMeasuredHeight());
                if (mRecyclerViewWidth == 0) {
                    return;
                }
                // Remove the listener before adding views. The addView calls trigger another
                // layout pass, and without the removal the tabs and footer would be added again on
                // every pass.
                mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                addTabView();
                addFooterView();
            }
        });

        setBackgroundResource(R.drawable.monitor_asssit_list_view_background);
    }

    /**
     * Adds and initializes the tab layout with the tabs for the different display modes.
     */
    private void addTabView() {
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root, the root layout params from the XML are dropped. addView supplies them
        // below.
        mTabLayout = (TabLayout) inflater.inflate(R.layout.monitor_assist_list_view_tab, null, false);
        mTabLayout.setId(TAB_ID);

        for (Preferences.KeyEnum.DispMode dispMode : Preferences.KeyEnum.DispMode.values()) {
            mTabLayout.addTab(mTabLayout.newTab().setText(dispMode.toString()).setContentDescription(dispMode.toA11yString()));
        }
        // This selects the stored mode before the tab listener is registered, so restoring it does
        // not send onTabSelected to the UI listener.
        selectTab(getDispMode());

        RelativeLayout.LayoutParams tabLayoutParams = new RelativeLayout.LayoutParams(
                mRecyclerViewWidth, LayoutParams.WRAP_CONTENT);
        addView(mTabLayout, tabLayoutParams);

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Preferences.KeyEnum.DispMode tabDispMode = getDispMode(tab.getPosition());
                LogUtil.d(TAG, "onTabSelected tabDispMode=" + tabDispMode.name());
                mUIMonitorAssistListListener.onTabSelected(tabDispMode);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                LogUtil.d(TAG, "onTabUnselected");
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                LogUtil.d(TAG, "onTabReselected");
            }
        });
    }

    /**
     * Selects the tab matching the specified display mode.
     * No action will be taken if the specified display mode is selected.
     * @param dispMode The display mode.
     */
    private void selectTab(Preferences.KeyEnum.DispMode dispMode) {
        if (mTabLayout != null) {
            // Before the first layout pass there are no tabs. addTabView later selects from the
            // stored preference, not from this argument.
            Preferences.KeyEnum.DispMode tabDispMode = getDispMode(mTabLayout.getSelectedTabPosition());
            LogUtil.d(TAG, "selectTab tabDispMode=" + tabDispMode.name() + " dispMode=" + dispMode.name());
            if (tabDispMode != dispMode) {
                // This also fires the registered tab listener, which forwards the mode to the UI
                // listener as though the user had picked it.
                mTabLayout.selectTab(mTabLayout.getTabAt(getTabPosition(dispMode)), true);
            }
        }
    }

    private void addFooterView() {
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.monitor_assist_list_view_footer, null, false);

        int footerViewHeight = mContext.getResources().getDimensionPixelSize(R.dimen.monitor_assist_list_view_footer_view_height);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                mRecyclerViewWidth, footerViewHeight);
        layoutParams.addRule(BELOW, LIST_ID);
        addView(view, layoutParams);
    }

    private int getTabPosition(Preferences.KeyEnum.DispMode dispMode) {
        return dispMode.ordinal();
    }

    /**
     * The position must be in the range 0 to values().length - 1; -1 (no tab selected) throws. It
     * matches getTabPosition only because the tabs are added in values() order.
     */
    private Preferences.KeyEnum.DispMode getDispMode(int position) {
        return Preferences.KeyEnum.DispMode.values()[position];
    }

    /**
     * Creates the list of monitor assists.
     * @param monitorAssists The monitor assists.
     * @param monitorAssistListListener Is used for callbacks.
     */
    public void createList(MonitorAssist[] monitorAssists, MonitorAssistListListener
            monitorAssistListListener) {
        mIsClick = false;
        mIsListOn = false;
        mUIMonitorAssistListListener = monitorAssistListListener;
        mMonitorAssistListAdapter = new MonitorAssistListAdapter(mContext,
                MonitorAssistListView.this,
                R.layout.monitor_assist_list_view_item, monitorAssists,
                mInternalModeListListener);
        mRecyclerView.setAdapter(mMonitorAssistListAdapter);
        // INVISIBLE, unlike GONE, keeps the view laid out and measured while hidden. The first
        // toggleListView opens it, since only VISIBLE counts as open.
        setVisibility(View.INVISIBLE);
    }

    private void notifyDataSetChanged() {
        if (mMonitorAssistListAdapter != null) {
            mMonitorAssistListAdapter.notifyDataSetChanged();
        }
    }

    private void notifyDataSetChangedWithDelay() {
        if (mMonitorAssistListAdapter != null) {
            mMonitorAssistListAdapter.notifyDataSetChangedWithDelay();
        }
    }

    /**
     * Sets if the monitor assist is available or not.
     * @param monitorAssist The monitor assist.
     * @param isAvailable If true list item is enabled.
     */
    public void setAvailable(MonitorAssist monitorAssist, boolean isAvailable) {
        LogUtil.d(TAG, "setAvailable monitorAssist=" + monitorAssist.name() + " isAvailable=" + isAvailable);
        // This writes a field on the shared enum constant, so the change is seen everywhere
        // MonitorAssist is used.
        monitorAssist.isAvailable = isAvailable;
        // The list is refreshed with a delay.
        notifyDataSetChangedWithDelay();
    }

    /**
     * Toggles the visibility of the list view.
     */
    public void toggleListView() {
        LogUtil.d(TAG, "toggleListView mIsClick=" + mIsClick + " getVisibility=" + getVisibility());
        if (mIsClick) {
            return;
        }

        if (getVisibility() == View.VISIBLE) {
            closeListView();
        } else {
            openListView();
        }
    }

    private void openListView() {
        LogUtil.d(TAG, "openListView");
        mIsListOn = true;
        openListViewAnimation(MonitorAssistListView.this);
    }

    private void openListViewAnimation(View view) {
        // Only one animation runs at a time. An open or close request that arrives mid-animation
        // is dropped, not queued, even though mIsListOn has already changed.
        if (mIsAnimating) {
            return;
        }
        mIsAnimating = true;
        view.animate().cancel();
        setVisibility(View.VISIBLE);
        // The pivot sits on the right edge, so the list grows leftward while its right edge stays
        // put. For example, a width of 300 gives a pivot of 300 px.
        view.setPivotX(getRegion(view).getBounds().width());
        view.setPivotY(0f);
        view.setScaleX(0f);
        // Only the horizontal scale animates; scaleY is reset in case an earlier animation left it
        // altered.
        view.setScaleY(1f);

        // Clears the flag so the next open or close can start.
        Runnable endRunnable = () -> {
            mIsAnimating = false;
            LogUtil.d(TAG, "openListViewAnimation end");
        };

        view.animate()
                .setDuration(ANIMATION_TIME)
                .scaleX(1f)
                .scaleY(1f)
                .withEndAction(endRunnable)
                .start();
    }

    /**
     * Closes the list view.
     */
    public void closeListView() {
        LogUtil.d(TAG, "closeListView");
        mIsListOn = false;
        closeListViewAnimation(MonitorAssistListView.this);
    }

    private void closeListViewAnimation(View view) {
        if (mIsAnimating) {
            return;
        }
        mIsAnimating = true;
        view.animate().cancel();
        Runnable endRunnable = () -> {
            mIsAnimating = false;
            // GONE is set only after the shrink finishes so the shrink stays visible. From then on
            // isListViewVisible reports false.
            setVisibility(View.GONE);
            LogUtil.d(TAG, "closeListViewAnimation end");
        };

        view.animate()
                .setDuration(ANIMATION_TIME)
                .scaleX(0f)
                .withEndAction(endRunnable)
                .start();
    }

    /**
     * Returns true if list view may be closed.
     * @param animatingId The first view id to compare.
     * @param viewId The second view id to compare.
     * @return true if the list view is visible and the ids differ.
     */
    public boolean isListViewClose(int animatingId, int viewId) {
        if (getVisibility() != View.VISIBLE) {
            return false;
        }

        return viewId != animatingId;
    }

    public boolean isListViewVisible() {
        return getVisibility() == View.VISIBLE;
    }

    public boolean isListOn() {
        return mIsListOn;
    }

    /**
     * Returns true if the specified motion event is performed on
     * one of the two specified views or on the list view.
     * @param motionEvent The motion event to check.
     * @param monitorAssistButton The first view to check.
     * @param dispButton The second view to check.
     * @return true if event is performed on the views.
     */
    public boolean isListViewTouched(MotionEvent motionEvent, View monitorAssistButton, View dispButton) {
        if (getVisibility() != View.VISIBLE) {
            return false;
        }

        // Raw event coordinates and getLocationOnScreen are both screen coordinates. The int cast
        // truncates fractions.
        boolean hit = getRegion(monitorAssistButton).contains((int)motionEvent.getRawX(),
                (int)motionEvent.getRawY());
        if (getRegion(dispButton).contains((int)motionEvent.getRawX(), (int)motionEvent.getRawY())) {
            hit = true;
        }
        if (getRegion(MonitorAssistListView.this).contains((int)motionEvent.getRawX(), (int)motionEvent.getRawY())) {
            hit = true;
        }
        return hit;
    }

    /**
     * mRegion and mLocation are shared, so each call overwrites the Region returned by the
     * previous one. Use the result before calling again.
     */
    private Region getRegion(View view) {
        view.getLocationOnScreen(mLocation);
        int left = mLocation[0];
        int top = mLocation[1];
        int right = left + view.getWidth();
        int bottom = top + view.getHeight();

        mRegion.set(left, top, right, bottom);
        return mRegion;
    }

    public void addControllerList(List<BaseMonitorAssistController> baseMonitorAssistControllerList) {
        mMonitorAssistControllerList.clear();
        for (BaseMonitorAssistController baseMonitorAssistController : baseMonitorAssistControllerList) {
            // Unsupported controllers are neither bound to this view nor kept.
            if (baseMonitorAssistController.isFeatureSupported()) {
                baseMonitorAssistController.setMonitorAssistListView(MonitorAssistListView.this);
                mMonitorAssistControllerList.add(baseMonitorAssistController);
            }
        }
    }

    public List<BaseMonitorAssistController> getControllerList() {
        return mMonitorAssistControllerList;
    }

    /**
     * Returns the controller matching the specified monitor assist.
     * @param monitorAssist The monitor assist.
     * @return The monitor assist controller.
     */
    /* package */ BaseMonitorAssistController getController(MonitorAssist monitorAssist) {
        for (BaseMonitorAssistController baseMonitorAssistController : getControllerList()) {
            if (baseMonitorAssistController.getMonitorAssist() == monitorAssist) {
                return baseMonitorAssistController;
            }
        }
        // Null when no supported controller handles this assist.
        return null;
    }

    /**
     * Sets the current mode of all controllers.
     */
    public void setCurrentMode() {
        for (BaseMonitorAssistController baseMonitorAssistController : getControllerList()) {
            baseMonitorAssistController.setCurrentMode();
        }
    }

    /**
     * Updates the list of monitor assist.
     */
    public void updateList(Preferences.KeyEnum.DispMode dispMode) {
        selectTab(dispMode);

        for (BaseMonitorAssistController baseMonitorAssistController : getControllerList()) {
            baseMonitorAssistController.onDispModeChanged(dispMode);
        }
        // Each updateList(Enum) call notifies the adapter, so this refreshes the list once per
        // MonitorAssist value.
        for (MonitorAssist monitorAssistElm : MonitorAssist.values()) {
            updateList(monitorAssistElm.getPrefKey());
        }
    }


    /**
     * Updates the list of monitor assist.
     * @param keyEnum preferences key.
     */
    public void updateList(Enum<?> keyEnum) {
        for (BaseMonitorAssistController baseMonitorAssistController : getControllerList()) {
            // Only the first controller with this key is updated.
            if (baseMonitorAssistController.getKeyEnum() == keyEnum) {
                baseMonitorAssistController.setCurrentMode();
                break;
            }
        }
        // The adapter is notified even when no controller matched the key.
        notifyDataSetChanged();
    }

    /**
     * Toggles the value of the monitor assist.
     * @param monitorAssist The monitor assist.
     */
    public void toggleFunction(MonitorAssist monitorAssist) {
        for (BaseMonitorAssistController baseMonitorAssistController : getControllerList()) {
            if (baseMonitorAssistController.getMonitorAssist() == monitorAssist) {
                baseMonitorAssistController.toggle();
                break;
            }
        }
    }

    /**
     * Returns the value from the preferences of the specified monitor assist.
     * @param monitorAssist The monitor assist.
     * @return The value of the preferences.
     */
    Enum getPreferencesMode(MonitorAssist monitorAssist) {
        for (BaseMonitorAssistController baseMonitorAssistController : getControllerList()) {
            if (baseMonitorAssistController.getMonitorAssist() == monitorAssist) {
                return baseMonitorAssistController.getPreferencesMode();
            }
        }
        return null;
    }

    public void setEncoding(boolean isEncoding) {
        for (BaseMonitorAssistController baseMonitorAssistController : getControllerList()) {
            baseMonitorAssistController.setEncoding(isEncoding);
        }
    }

    /**
     * Returns true if the display mode is not off.
     * @return true if the display mode is not off, otherwise false
     */
    /* package */ boolean enableMode() {
        return Preferences.KeyEnum.DispMode.OFF != getDispMode();
    }

    /**
     * Returns the display mode stored in the preferences.
     * @return the current display mode
     */
    /* package */ Preferences.KeyEnum.DispMode getDispMode() {
        // The cast relies on DISP_MODE holding a DispMode value.
        return (Preferences.KeyEnum.DispMode) mPref.getEnum(Preferences.KeyEnum.DISP_MODE);
    }

    /**
     * Listener for callbacks from the list.
     */
    public interface MonitorAssistListListener {
        void onTabSelected(Preferences.KeyEnum.DispMode dispMode);
        void onClick(ClickInfo clickInfo);
    }

    /**
     * Contains information about the clicked view.
     */
    public static class ClickInfo {
        public View view;
        public boolean isSettings;
        public MonitorAssist monitorAssist;
    }

}
