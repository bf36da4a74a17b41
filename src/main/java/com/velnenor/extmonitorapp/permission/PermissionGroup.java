package com.velnenor.extmonitorapp.permission;

import android.Manifest;

import com.velnenor.extmonitorapp.R;

import java.util.Arrays;
import java.util.List;

/**
 * The list of {@link PermissionGroup}s in a Permission Dialog.<br/>
 */
enum PermissionGroup {
    /**
     * The permission group: Camera.
     */
    CAMERA(Manifest.permission_group.CAMERA,
            Arrays.asList(
                    Manifest.permission.CAMERA
            ),
            R.string.monitor_strings_runtime_permission_rationale_camera_txt
    ),
    /**
     * The permission group: Microphone.
     */
    MIC(Manifest.permission_group.MICROPHONE,
            Arrays.asList(
                    Manifest.permission.RECORD_AUDIO
            ),
            R.string.monitor_strings_runtime_permission_rationale_microphone_txt
    ),
    /**
     * The permission group: storage.
     */
    STORAGE(Manifest.permission_group.STORAGE,
            Arrays.asList(
                    ""
            ),
            R.string.monitor_strings_runtime_permission_rationale_storage_txt
    );

    /** The group name of the Permission group. */
    private String mPermissionGroupName;
    /** The list of permissions.*/
    private List<String> mPermissionList;
    /** The message id in the Post CTA dialog.*/
    private int mPostDialogMessageId;

    /**
     * The constructor.
     * @param groupName The group name of the permission group.
     */
    PermissionGroup(String groupName, List<String> list, int messageIdAtDialog) {
        // The list is stored as passed. getPermissionList returns this same instance.
        mPermissionGroupName = groupName;
        mPermissionList = list;
        mPostDialogMessageId = messageIdAtDialog;
    }

    /**
     * Get group name.
     * @return String group name.
     */
    String getGroupName() {
        return mPermissionGroupName;
    }

    /**
     * Get the list of permissions.
     * @return the list of permissions.
     */
    List<String> getPermissionList() {
        // The returned list comes from Arrays.asList, so it is fixed-size: add and remove throw,
        // but set writes through.
        return mPermissionList;
    }

    /**
     * Determine whether a specified permission is included in the Permission Group.
     * @return true if the specified permission is included in the Permission Group, otherwise false.
     */
    boolean contains(String permission) {
        // This is an exact, case-sensitive match against the listed permission names.
        return mPermissionList.contains(permission);
    }

    /**
     * Get the message id in Post CTA Dialog.
     * @return the message id in Post CTA Dialog.
     */
    int getPostDialogMessageId() {
        // This string resource is the row description in the permission dialog.
        return mPostDialogMessageId;
    }
}
