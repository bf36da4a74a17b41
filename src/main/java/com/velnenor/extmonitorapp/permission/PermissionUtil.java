/*
 * Requests the camera and microphone permission groups through an Activity Result launcher
 * registered on a fragment. When any group is denied, it shows a non-cancelable dialog that lists
 * the denied groups and offers either the app's settings page or finishing the activity. One
 * shared instance holds the single dialog reference, and requestVideoPermissions checks it so that
 * no new request starts while that dialog is open on a live activity. Callers first get a launcher
 * from registerForActivityResult, before the fragment reaches STARTED as the AndroidX API
 * requires, and then pass it to requestVideoPermissions. hasVideoPermissionsGranted is a static
 * check that ignores the dialog state.
 */
package com.velnenor.extmonitorapp.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for handling permission.
 */
public class PermissionUtil {
    private static final String TAG = "PermissionUtil";

    /**
     * Holds the dialog shown for denied permissions, or null. Each dialog button and the dismiss
     * listener clear it, and requestVideoPermissions drops it once its owner activity is
     * destroyed.
     */
    private AlertDialog mPermissionPostDialog = null;

    /**
     * These are the groups that are requested and checked, in this order. getRequestPermissionList
     * flattens them, and onRequestPermissionsResult maps each denied permission back to one of
     * them.
     */
    private static final PermissionGroup[] VIDEO_PERMISSIONS = new PermissionGroup[] {
        PermissionGroup.CAMERA,
        PermissionGroup.MIC,
    };

    private static final PermissionUtil sInstance = new PermissionUtil();

    private PermissionUtil() {}

    public static PermissionUtil getInstance() {
        return sInstance;
    }

    /**
     * Concatenates each group's permissions in group order into one array for the launcher; an
     * entry shared by two groups would appear twice.
     */
    private String[] getRequestPermissionList() {
        List<String> permissionsList = new ArrayList<>();
        for (PermissionGroup permissionGroup : VIDEO_PERMISSIONS) {
            for (String permission : permissionGroup.getPermissionList()) {
                permissionsList.add(permission);
            }
        }
        return permissionsList.toArray(new String[0]);
    }

    /**
     * Registering callback of request permission.
     * @param caller Fragment of caller.
     * @return ActivityResultLauncher
     */
    public ActivityResultLauncher<String[]> registerForActivityResult(Fragment caller) {
        // The activity is looked up when the result arrives, not at registration, so the dialog
        // attaches to whatever activity hosts the fragment at that time.
        return caller.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                map -> onRequestPermissionsResult(caller.getActivity(),
                        map.keySet().toArray(new String[0]),
                        map.values().toArray(new Boolean[0])));
    }

    /**
     * Call request permission.
     */
    public void requestVideoPermissions(ActivityResultLauncher<String[]> resultLauncher) {
        // Drops a reference whose owner activity was destroyed, so a dialog that outlived its
        // screen no longer blocks new requests.
        if (mPermissionPostDialog != null) {
            Activity owner = mPermissionPostDialog.getOwnerActivity();
            if (owner != null && owner.isDestroyed()) {
                mPermissionPostDialog = null;
            }
        }
        // Launches only when no dialog is pending; a null launcher makes the whole call a no-op.
        if (mPermissionPostDialog == null) {
            if (resultLauncher != null) {
                resultLauncher.launch(getRequestPermissionList());
            }
        }
    }

    /**
     * Reduces the result to the distinct groups that have at least one denied permission. For
     * example, if only a microphone permission is denied, the list is [MIC] and the dialog shows
     * one row.
     */
    private void onRequestPermissionsResult(Activity activity, String[] permissions,
            Boolean[] grantResults) {
        List<PermissionGroup> denyPermissionGroupList = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            if (!grantResults[i]) {
                // Add the group of the denied permission
                for (PermissionGroup permissionGroup : VIDEO_PERMISSIONS) {
                    // The contains check keeps each group once even when several of its
                    // permissions are denied; a denied permission that belongs to no group adds
                    // nothing.
                    if (permissionGroup.contains(permissions[i])
                            && !denyPermissionGroupList.contains(permissionGroup)) {
                        denyPermissionGroupList.add(permissionGroup);
                        break;
                    }
                }
            }
        }
        // When getting permissions, no operation is performed.
        if (denyPermissionGroupList.size() == 0) {
            return;
        }
        // Reached only when at least one group was denied.
        showPermissionPostDialog(activity, denyPermissionGroupList);
    }

    public static boolean hasVideoPermissionsGranted(Context context) {
        return hasPermissionsGranted(context, VIDEO_PERMISSIONS);
    }

    /**
     * Returns false at the first permission that is not granted; an empty group array yields true.
     */
    private static boolean hasPermissionsGranted(Context context, PermissionGroup[] permissionGroups) {
        for (PermissionGroup permissionGroup : permissionGroups) {
            for (String permission : permissionGroup.getPermissionList()) {
                int checkResult = ContextCompat.checkSelfPermission(context, permission);
                if (checkResult != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Builds the dialog from a layout with a header, a list of the denied groups and a footer; the
     * list adapter is set only if the layout contains the list view.
     */
    private void showPermissionPostDialog(Activity activity,
            List<PermissionGroup> permissionGroupList) {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        ViewGroup rootView = (ViewGroup) layoutInflater.inflate(
                R.layout.permission_post_dialog, null);
        TextView alertDialogHeader = rootView.findViewById(R.id.alert_dialog_header_txt);
        alertDialogHeader.setText(R.string.monitor_strings_runtime_permission_dialog_message1_txt);
        ListView permissionList = rootView.findViewById(R.id.permission_list);
        if (permissionList != null) {
            PermissionAdapter adapter = new PermissionAdapter(activity, permissionGroupList);
            permissionList.setAdapter(adapter);
        }
        TextView alertDialogFooter = rootView.findViewById(R.id.alert_dialog_footer_txt);
        alertDialogFooter.setText(R.string.monitor_strings_runtime_permission_dialog_message2_txt);
        builder.setTitle(activity.getResources().getString(
                R.string.monitor_strings_runtime_permission_dialog_title_txt));
        builder.setView(rootView);
        // Back presses and outside touches cannot close it, so the user must pick one of the two
        // buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.monitor_strings_dialog_button_continue_txt,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this package's details page in system settings, where the
                        // permissions can be granted by hand; a missing settings activity is
                        // logged instead of thrown.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName()));
                        try {
                            activity.startActivity(intent);
                            LogUtil.d(TAG, "showPermissionPostDialog()"
                                    + " launchApplicationSettings: " + intent);
                        } catch (ActivityNotFoundException e) {
                            LogUtil.e(TAG, e, "showPermissionPostDialog()"
                                    + " launchApplicationSettings: failed.");
                        }
                        // Clearing the field lets the next requestVideoPermissions call launch a
                        // fresh request.
                        mPermissionPostDialog = null;
                    }
                });

        // Cancel closes the host activity along with the dialog.
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtil.d(TAG, "showPermissionPostDialog() don't show global settings dialog");
                mPermissionPostDialog = null;
                // Finish process
                activity.finish();
            }
        });

        // Clears the reference on every dismissal, including paths other than the two buttons.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mPermissionPostDialog = null;
            }
        });
        mPermissionPostDialog = builder.create();
        // Recording the owner lets requestVideoPermissions detect that the dialog outlived its
        // activity.
        mPermissionPostDialog.setOwnerActivity(activity);
        mPermissionPostDialog.show();
    }
}
