/*
 * Turns a fixed list of PermissionGroup values into rows for a permission dialog. Each row is
 * inflated from list_item_permission and shows two things: the group's label from the
 * PackageManager, and the group's description string resource. No row can be selected, and
 * data-set observers are not recorded, so changes to the list after construction are not signalled
 * to the list view.
 */
package com.velnenor.extmonitorapp.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.util.LogUtil;

import java.util.List;

/**
 * The class for the list of permissions shown in Permission Dialog.<br/>
 */
public final class PermissionAdapter implements ListAdapter {
    private static final String TAG = PermissionAdapter.class.getSimpleName();
    /** The instance of {@link LayoutInflater}. */
    private final LayoutInflater mInflater;
    /** The instance of {@link Resources}. */
    private final Resources mResources;
    /** The instance of {@link PackageManager}. */
    private final PackageManager mPackageManager;
    /** The list of permissions. */
    private final List<PermissionGroup> mGroupList;

    /**
     * Constructor.<br/>
     * @param context The {@link Context}.
     * @param groupList The list of {@link PermissionGroup}.
     */
    public PermissionAdapter(Context context, List<PermissionGroup> groupList) {
        mInflater = LayoutInflater.from(context);
        mResources = context.getResources();
        mPackageManager = context.getPackageManager();
        // The caller's list is kept by reference; getCount and getView read it live each time.
        mGroupList = groupList;
    }

    @Override
    public int getCount() {
        return mGroupList.size();
    }

    @Override
    public Object getItem(int position) {
        return mGroupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Recycled rows are reused as is; one view type means any convertView has the right
        // layout.
        if (view == null) {
            view = mInflater.inflate(R.layout.list_item_permission, null);
        }

        PermissionGroup permissionGroup = (PermissionGroup)getItem(position);

        TextView groupNameTextView = view.findViewById(R.id.name);
        TextView descriptionTextView = view.findViewById(R.id.description);

        // A null element in the list leaves a recycled row showing its previous texts.
        if (permissionGroup != null) {
            groupNameTextView.setText(getPermissionGroupLabel(permissionGroup));
            descriptionTextView.setText(mResources.getString(permissionGroup.getPostDialogMessageId()));
        }

        return view;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false marks rows as non-clickable, so the dialog list is informational only.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public boolean isEmpty() {
        // True only when the list has zero entries.
        return !(getCount() > 0);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Provides a name to the permission group shown in a view list.
     * @param permissionGroup An {@link PermissionGroup}.
     * @return A permission group name as a {@link String}.
     */
    private String getPermissionGroupLabel(PermissionGroup permissionGroup) {
        // Stays empty when the group is unknown to the system or its label is empty, so the name
        // TextView shows nothing.
        String label = "";
        String gName = permissionGroup.getGroupName();
        try {
            // Throws NameNotFoundException when the platform does not define this group name; the
            // catch keeps getView from failing.
            PermissionGroupInfo permGroup = mPackageManager.getPermissionGroupInfo(gName, PackageManager.GET_META_DATA);
            if (permGroup != null) {
                CharSequence name = permGroup.loadLabel(mPackageManager);
                if (!TextUtils.isEmpty(name)) {
                    label = name.toString();
                    // Logs the group name, not the resolved label.
                    LogUtil.d(TAG, "getPermissionGroupLabel label :" + gName);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, e, "getPermissionGroupLabel(): failed.");
        }

        return label;
    }

}
