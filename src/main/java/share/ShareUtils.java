/*
 * Shares a saved image through the system chooser as a content URI from the app's FileProvider,
 * and the read grant lets the receiving app open just that file.
 */
package share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class ShareUtils {

    public static final String AUTHORITY = "com.eldanex.provider";

    /** Shares the image file with other apps through a chooser; a null path throws. */
    public static void shareImage(Context context, String imagePath) {
        // Throws IllegalArgumentException when the file lies outside the paths configured for
        // AUTHORITY.
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, new File(imagePath));
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(send, "分享"));
    }
}
