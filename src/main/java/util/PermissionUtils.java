/*
 * Checks that the app holds its camera and storage permissions, and hashes a picked file's content
 * to an MD5 hex string.
 */
package util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class PermissionUtils {

    /** Camera, file and album access: the permissions that the permission dialog lists. */
    public static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Returns true only when every listed permission is granted, stopping at the first one that is
     * missing.
     */
    public static boolean hasPermissions(Activity activity) {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** The lower-case hex MD5 of the file's bytes. */
    public static String getFileMd5(Context context, Uri uri) throws Exception {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(in.readAllBytes());
            // Signum 1 makes BigInteger read the 16 digest bytes as a positive number, and %032x
            // pads it to 32 digits, so a digest that starts with 0x00 keeps its leading zeros.
            return String.format("%032x", new BigInteger(1, md5));
        } finally {
            in.close();
        }
    }
}
