/*
 * Handles Agree in the permission dialog by sending the user to this app's system settings page.
 * It starts the page through the fragment, so the result comes back to the fragment with request
 * code 500.
 */
package home;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.eldanex.magiccamera.ui.home.HomeFragment;

/** The permission dialog's Agree button: opens the app's settings to grant the permissions, as request 500. */
public class PermissionAgreeListener implements DialogInterface.OnClickListener {

    private final HomeFragment fragment;

    public PermissionAgreeListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // A package: URI that names this app makes the settings screen open this app's own details
        // page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", fragment.requireContext().getPackageName(), null));
        fragment.startActivityForResult(intent, 500);
    }
}
