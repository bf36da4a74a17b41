/*
 * Settings screen for one false-color mode that lets the user reorder, delete and reset its color
 * entries while a color bar previews the result. The mode arrives as an intent extra, defaulting
 * to ON, and a toolbar spinner switches modes by rewriting that extra and recreating the activity.
 * Dragging rows in the RecyclerView reorders the list held by FalseColorPreferences and the
 * adapter, and the bar is redrawn after every move or color change. The edit mode (Sort or
 * Delete), whether the delete dialog was open, and the delete selection survive recreation through
 * the saved instance state and are re-applied in onResume. The bar is drawn only after its root
 * layout has reported a non-zero measured size.
 */
package com.velnenor.extmonitorapp.imagereader.falsecolor.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toolbar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.brightness.BrightnessController;
import com.velnenor.extmonitorapp.imagereader.falsecolor.FalseColorBar;
import com.velnenor.extmonitorapp.imagereader.falsecolor.FalseColorBarView;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SettingsFalseColorActivity extends FragmentActivity {

    private static final String TAG = SettingsFalseColorActivity.class.getSimpleName();
    /**
     * Intent extra holding a FalseColorMode name; the spinner listener overwrites it before
     * recreate() so the new instance opens in the chosen mode.
     */
    public static final String EXTRA_FALSE_COLOR_MODE = "FalseColorMode";

    private Context mContext;
    private RecyclerView mRecyclerView;
    private ItemTouchHelper mItemTouchHelper;
    private ColorInfoListAdapter mAdapter;
    private FalseColorPreferences mFalseColorPreferences;
    private FalseColorBarView mFalseColorBarView;
    private FalseColorBar mFalseColorBar;
    private Preferences.KeyEnum.FalseColorMode mFalseColorMode;
    /**
     * Measured size of the color bar root, filled in by the global layout listener; a zero value
     * means layout has not happened yet and drawing is skipped.
     */
    private int mColorBarRootWidth;
    private int mColorBarRootHeight;
    /**
     * Built once from the first measured size and reused by every later updateColorBar call.
     */
    private Rect mColorBarRootRect;
    /**
     * Bundle keys for the edit mode ordinal, the delete dialog flag and the delete selection.
     */
    private static final String KEY_MODE = "delete_mode";
    private static final String KEY_DELETE_DIALOG = "delete_dialog";
    private static final String KEY_DELETE_PACKAGES = "delete_packages";
    private EditMode mEditMode = EditMode.Sort;
    private Menu mMenu;
    /**
     * True while the delete confirmation dialog is up; saved so the dialog can be shown again
     * after the activity is recreated.
     */
    private boolean mShowingDeleteDialog;
    /**
     * Stays true from onCreate until the first onResume finishes, so the delete dialog is reopened
     * only on the resume that follows a fresh creation, not on every resume.
     */
    private boolean mIsOnCreateCalled = true;
    /**
     * Delete selection read back from the saved state; it is handed to the adapter only in
     * onResume and only in Delete mode.
     */
    private ArrayList<Integer> mDeletePackageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_false_color_activity);

        mContext = this;
        mIsOnCreateCalled  = true;

        Spinner spinner = setSpinnerActionBar();

        String falseColorMode = getIntent().getStringExtra(EXTRA_FALSE_COLOR_MODE);
        LogUtil.d(TAG,".onCreate falseColorMode=" + falseColorMode);
        if (falseColorMode != null) {
            mFalseColorMode = Preferences.KeyEnum.FalseColorMode.getFalseColorMode(falseColorMode);
        } else {
            mFalseColorMode = Preferences.KeyEnum.FalseColorMode.ON;
        }
        // Focusability doubles as a flag for the spinner listener: the selection callback fired
        // while the initial selection is applied only re-enables focus, so only later user picks
        // recreate the activity. Without it every start would trigger another recreate.
        spinner.setFocusable(false);
        // The spinner lists every mode except OFF, so the position is the ordinal shifted down by
        // one, the inverse of the pos + 1 lookup in the listener; for example ordinal 2 is shown
        // at position 1.
        spinner.setSelection(mFalseColorMode.ordinal() - 1, false);

        new BrightnessController(this).applyStoredBrightnessValue();

        // After a recreate, restore the edit mode, stored as an ordinal and defaulting to Sort,
        // together with the dialog flag and the delete selection.
        if (savedInstanceState != null) {
            int mode = savedInstanceState.getInt(KEY_MODE, EditMode.Sort.ordinal());
            mEditMode = EditMode.values()[mode];
            mShowingDeleteDialog = savedInstanceState.getBoolean(KEY_DELETE_DIALOG, false);
            mDeletePackageList = savedInstanceState.getIntegerArrayList(KEY_DELETE_PACKAGES);
        }
        LogUtil.d(TAG,".onCreate mEditMode=" + mEditMode + " mDeletePackageList=" + mDeletePackageList);
        mFalseColorPreferences = new FalseColorPreferences(this, mFalseColorMode);

        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        // Drag-only callback: rows may move up or down, and the swipe flags are 0, so swiping is
        // disabled.
        ItemTouchHelper.Callback dragHelperCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP
                | ItemTouchHelper.DOWN, 0) {
            // mIsSelected tracks whether a drag is active; mIsElevated tracks whether the lift
            // elevation is currently applied to the row.
            private boolean mIsSelected = false;
            private boolean mIsElevated = false;
            // 8dp converted to pixels for the current display, e.g. 24 px at a density of 3.
            final float dragElevation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                    getResources().getDisplayMetrics());
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                  RecyclerView.ViewHolder target) {
                // Adapter positions can be -1 for a holder whose position is not yet known; the
                // check below rejects such moves and moves past the end of the list.
                int from = viewHolder.getAdapterPosition();
                int to = target.getAdapterPosition();
                LogUtil.d(TAG,
                        String.format(Locale.US,".onMove position %d -> %d", from, to));
                List<ColorInfo> colorInfoList = mFalseColorPreferences.getColorInfoList();
                if (from < 0 || to < 0 || to >= colorInfoList.size()) {
                    LogUtil.d(TAG,
                            String.format(Locale.US,".onMove invalid position! %d -> %d",
                                    from, to));
                    for (ColorInfo colorInfo : colorInfoList) {
                        LogUtil.d(TAG,
                                ".onMove colorInfo.position=" + colorInfo.position);
                    }
                    // Returning false tells ItemTouchHelper the move was refused, so the row is
                    // not shifted.
                    return false;
                }
                ColorInfo fromColorInfo = colorInfoList.get(from);

                // Remove-then-insert shifts the entries in between, e.g. A,B,C,D moved from 0 to 2
                // becomes B,C,A,D; the reordered list is then passed back to the preferences.
                colorInfoList.remove(from);
                colorInfoList.add(to, fromColorInfo);
                mFalseColorPreferences.setPositions(colorInfoList);

                // switches the refresh frame position with from position to user touched position
                mAdapter.notifyItemMoved(from, to);

                // Let the adapter refresh its rows and its list from the new order, then redraw
                // the bar so the preview matches.
                mAdapter.changeNumber(recyclerView);
                mAdapter.updateColorInfoList();
                updateColorBar();

                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // do nothing
            }

            // Each adapter holder gates dragging with isDragEnabled: when false the row cannot be
            // dragged. Other holder types fall back to the UP | DOWN flags. Since onChildDraw
            // clears the flag when a drag ends, it must be set true again before each new drag.
            @Override
            public int getDragDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                if (viewHolder instanceof ColorInfoListAdapter.ViewHolder) {
                    ColorInfoListAdapter.ViewHolder holder = (ColorInfoListAdapter.ViewHolder) viewHolder;
                    if (!holder.isDragEnabled) {
                        return 0;
                    }
                }
                return super.getDragDirs(recyclerView, viewHolder);
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                LogUtil.d(TAG,".onSelectedChanged actionState = " + actionState);
                // Only DRAG and IDLE change the flag; any other action state leaves it untouched.
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    mIsSelected = true;
                } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                    mIsSelected = false;
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                    float dX, float dY, int actionState, boolean isCurrentlyActive) {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                LogUtil.d(TAG, ".onChildDraw");
                // onChildDraw runs on every frame of a drag, so the two flags make the elevation
                // change once when the drag starts and once after it ends, not on each frame.
                if (mIsSelected && !mIsElevated) {
                    LogUtil.d(TAG, ".onChildDraw enable elevation");
                    viewHolder.itemView.setElevation(dragElevation);
                    mIsElevated = true;
                }
                // After release the row drops back to zero elevation and its drag permission is
                // revoked.
                if (!mIsSelected && mIsElevated) {
                    LogUtil.d(TAG, ".onChildDraw disable elevation");
                    viewHolder.itemView.setElevation(0);
                    mIsElevated = false;
                    if (viewHolder instanceof ColorInfoListAdapter.ViewHolder) {
                        ((ColorInfoListAdapter.ViewHolder) viewHolder).isDragEnabled = false;
                    }
                }
            }
        };
        mItemTouchHelper = new ItemTouchHelper(dragHelperCallback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        List<ColorInfo> colorInfoList = mFalseColorPreferences.getColorInfoList();
        mAdapter = new ColorInfoListAdapter(this, mItemTouchHelper, colorInfoList, mFalseColorMode);
        mAdapter.setColorChangedListener(mColorChangedListener);
        mRecyclerView.setAdapter(mAdapter);

        mFalseColorBarView = (FalseColorBarView) findViewById(R.id.color_bar);
        mFalseColorBar = new FalseColorBar(this);
        // The listener may fire several times before the root has a size. It stays registered
        // until a non-zero width is seen, then removes itself and does the first bar draw.
        final RelativeLayout colorBarRoot = (RelativeLayout) findViewById(R.id.color_bar_root);
        colorBarRoot.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        mColorBarRootWidth = colorBarRoot.getMeasuredWidth();
                        mColorBarRootHeight = colorBarRoot.getMeasuredHeight();
                        LogUtil.d(TAG, "onGlobalLayout mColorBarRootWidth=" + mColorBarRootWidth
                                + " mColorBarRootHeight=" + mColorBarRootHeight);
                        if(mColorBarRootWidth == 0) {
                            //not ready yet, skip
                            return;
                        }
                        colorBarRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        updateColorBar();
                    }
                }
        );
    }

    /**
     * Installs the Toolbar as the action bar with the title hidden and Up shown, then fills the
     * spinner with the mode names; the spinner is returned so onCreate can set its initial
     * selection.
     */
    private Spinner setSpinnerActionBar(){
        final Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setActionBar(toolbar);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        final Spinner spinner = (Spinner) toolbar.findViewById(R.id.tool_bar_spinner);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                if (spinner.isFocusable()) {
                    // Adds one back to the position to skip OFF, matching the offset used in
                    // onCreate.
                    Preferences.KeyEnum.FalseColorMode newMode = Preferences.KeyEnum.FalseColorMode.values()[pos + 1];
                    getIntent().putExtra(EXTRA_FALSE_COLOR_MODE, newMode.name());
                    // recreate() keeps the same intent, so the new instance reads the mode from
                    // the extra set above.
                    recreate();
                } else {
                    spinner.setFocusable(true);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(this,
                        R.layout.simple_spinner_dropdown_item, getCustomArray());
        spinner.setAdapter(adapter);
        return spinner;
    }


    /**
     * Names of every mode except OFF, in enum order, which the spinner positions rely on.
     */
    private List<String> getCustomArray(){
        return removeOffValues(Preferences.KeyEnum.FalseColorMode.values(), Preferences.KeyEnum.FalseColorMode.OFF);
    }

    /**
     * Compares by identity and uses toString() for the labels; an empty array gives an empty list.
     */
    private List<String> removeOffValues(Enum[] values, Enum off) {

        List<String> returnList = new ArrayList<>();
        for (Enum falseColorMode : values) {
            if (falseColorMode  != off) {
                returnList.add(falseColorMode.toString());
            }
        }
        return returnList;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        LogUtil.d(TAG, ".onMenuItemSelected");

        int id = item.getItemId();

        switch (id) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onMenuItemSelected(featureId, item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        LogUtil.d(TAG, ".onResume mEditMode=" + mEditMode + " mDeletePackageList=" + mDeletePackageList);
        // Rebind every row, then, in Delete mode, give the adapter the restored selection before
        // switching it into Delete mode. The dialog is reopened only when it was open before the
        // recreate.
        mAdapter.notifyDataSetChanged();
        if(mEditMode == EditMode.Delete) {
            if (mDeletePackageList != null) {
                mAdapter.setDeletePackageList(mDeletePackageList);
            }
            setEditMode(mEditMode);
            if(mIsOnCreateCalled && mShowingDeleteDialog){
                showDeleteDialog();
            }
        }
        // Called here as well because the menu may already exist while the edit mode has just been
        // restored.
        updateRemoveMenu();
        mIsOnCreateCalled = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_MODE, mEditMode.ordinal());
        outState.putBoolean(KEY_DELETE_DIALOG, mShowingDeleteDialog);
        outState.putIntegerArrayList(KEY_DELETE_PACKAGES, mAdapter.getDeletePackageList());
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        LogUtil.d(TAG, ".onCreateOptionsMenu : menu=" + menu);
        getMenuInflater().inflate(R.menu.settings_false_color_delete_menu, menu);
        // Kept so updateRemoveMenu can change items later; until this runs mMenu is null and
        // updateRemoveMenu does nothing.
        mMenu = menu;
        updateRemoveMenu();
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        LogUtil.d(TAG, ".onPrepareOptionsMenu : menu="+ menu);
        // Gives the adapter a hook each time the menu is about to be shown.
        mAdapter.onPrepareOptionsMenu();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        LogUtil.d(TAG, ".onOptionsItemSelected id=" + id);

        // Deleting takes two taps: the first enters Delete mode so rows can be checked, the second
        // asks for confirmation.
        if (id == R.id.menu_delete) {
            if (mEditMode == EditMode.Delete) {
                showDeleteDialog();
            } else {
                setEditMode(EditMode.Delete);
            }
            return true;
        } else if (id == R.id.menu_reset) {
            showResetSettingsDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Single path for changing the edit mode, so the adapter and the menu always follow the field.
     */
    void setEditMode(EditMode editMode) {
        mEditMode = editMode;
        mAdapter.setEditMode(mEditMode);
        updateRemoveMenu();
    }

    /**
     * In Sort mode the delete item sits in the overflow and is visible only with more than one
     * row. In Delete mode it is always an action and is visible with at least one row. For
     * example, with one row it is hidden in Sort but shown in Delete. Reset is offered only in
     * Sort mode.
     */
    private void updateRemoveMenu() {
        LogUtil.d(TAG, ".updateRemoveMenu : mMenu="+mMenu);
        if (mMenu == null) {
            return;
        }
        MenuItem item = mMenu.findItem(R.id.menu_delete);
        if(item != null) {
            boolean isNormalMode = (mEditMode == EditMode.Sort);

            item.setShowAsAction(isNormalMode
                    ? MenuItem.SHOW_AS_ACTION_NEVER
                    : MenuItem.SHOW_AS_ACTION_ALWAYS);
            int minItemCount = (isNormalMode ? 1 : 0);
            LogUtil.d(TAG, ".updateRemoveMenu minCount=" + minItemCount +
                    " mAdapter.getItemCount()=" + mAdapter.getItemCount());
            item.setVisible(mAdapter.getItemCount() > minItemCount);
        }

        MenuItem itemReset = mMenu.findItem(R.id.menu_reset);
        if (itemReset != null) {
            itemReset.setVisible(mEditMode == EditMode.Sort);
        }

    }

    private void showDeleteDialog() {
        // With nothing checked there is nothing to confirm, so the screen just leaves Delete mode
        // without a dialog.
        if (mAdapter.getDeletePackageList().size() == 0) {
            setEditMode(EditMode.Sort);
            return;
        }

        mShowingDeleteDialog = true;
        new AlertDialog.Builder(this)
                .setTitle(R.string.monitor_strings_settings_false_color_delete_app_dialog_title_txt)
                .setMessage(R.string.monitor_strings_settings_false_color_delete_app_dialog_body_txt)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel discards the checked rows before leaving Delete mode.
                        mAdapter.getDeletePackageList().clear();
                        setEditMode(EditMode.Sort);
                        mShowingDeleteDialog=false;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK asks the adapter to delete the checked rows, then returns to Sort
                        // mode.
                        mAdapter.deleteChecked();
                        setEditMode(EditMode.Sort);
                        mShowingDeleteDialog=false;
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Also covers Back and touches outside the dialog, which close it without
                        // either button.
                        mShowingDeleteDialog=false;
                    }
                })
                .create()
                .show();
    }

    /**
     * Redraws the preview bar whenever the adapter reports a changed color.
     */
    ColorInfoListAdapter.ColorChangedListener mColorChangedListener = new ColorInfoListAdapter.ColorChangedListener() {
        @Override
        public void onColorChanged() {
            LogUtil.d(TAG, ".onColorChanged()");
            updateColorBar();
        }
    };

    private void updateColorBar() {
        // Skipped until the layout listener has stored a non-zero width and height.
        if (mColorBarRootWidth == 0 || mColorBarRootHeight == 0) {
            //not ready yet, skip
            return;
        }
        if (mColorBarRootRect == null) {
            mColorBarRootRect = new Rect(0, 0, mColorBarRootWidth, mColorBarRootHeight);
        }
        mFalseColorBarView.drawPercent(mFalseColorBar, mColorBarRootRect, true, mFalseColorMode);
    }

    private void showResetSettingsDialog() {
        ResetSettingsDialog dialog = new ResetSettingsDialog();
        dialog.show(getSupportFragmentManager(), ResetSettingsDialog.RESET_SETTINGS_DIALOG_TAG);
    }

    /**
     * A static nested DialogFragment, so the fragment manager can re-create it on its own after a
     * configuration change.
     */
    public static class ResetSettingsDialog extends DialogFragment {

        public static final String RESET_SETTINGS_DIALOG_TAG
                = "ResetSettingsDialogTag";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return createResetSettingsDialog();
        }

        private AlertDialog createResetSettingsDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.monitor_strings_settings_false_color_reset_settings_txt));
            builder.setMessage(getString(R.string.monitor_strings_settings_false_color_reset_settings_dialog_message_txt));
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Write the defaults first, then dismiss and recreate the host so the list and
                    // bar are rebuilt from the reset preferences.
                    resetFalseColorSettings();
                    dialog.dismiss();
                    getActivity().recreate();
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            return builder.create();
        }

        /**
         * Reads the mode from the host activity, so this dialog relies on being shown by
         * SettingsFalseColorActivity; it writes that mode's default int array back under its key.
         */
        private void resetFalseColorSettings() {
            Preferences.KeyIntArray falseColorModeKey =
                    ((SettingsFalseColorActivity)
                            getActivity()).mFalseColorMode.keyIntArray;
            Preferences.getInstance(getActivity()).putIntArray(falseColorModeKey,
                    falseColorModeKey.getDefaultValue());
        }
    }

}
