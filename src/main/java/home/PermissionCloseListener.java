/*
 * Handles Close in the permission dialog: it marks the fragment's permissionGranted false and
 * dismisses the dialog without requesting anything.
 */
package home;

import android.content.DialogInterface;

import com.eldanex.magiccamera.ui.home.HomeFragment;

/** The permission dialog's Close button. */
public class PermissionCloseListener implements DialogInterface.OnClickListener {

    private final HomeFragment fragment;

    public PermissionCloseListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.permissionGranted = false;
        dialog.dismiss();
    }
}
