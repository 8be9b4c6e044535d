/*
 * Fetches a processed image on a worker thread, writes it under external storage's Pictures folder
 * and reports the saved path to the handler as msgDownloaded. Its static fetch and read also serve
 * as the GET and reply reader for the poll thread and UploadTask.
 */
package transfer;

import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import config.AppConfig;

/** Downloads the url into the album's Pictures folder, which the FileProvider shares; sends msgDownloaded with the path. */
public class DownloadTask implements Runnable {

    private final String url;
    private final Handler handler;

    public DownloadTask(String url, Handler handler) {
        this.url = url;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            // Names the file after the url's last path segment plus .png, so a url ending in
            // /downloadfile/abc is saved as Pictures/abc.png and a repeat download overwrites it.
            File file = new File(dir, url.substring(url.lastIndexOf('/') + 1) + ".png");
            byte[] body = fetch(url);
            FileOutputStream out = new FileOutputStream(file);
            out.write(body);
            out.close();
            handler.obtainMessage(AppConfig.msgDownloaded, file.getAbsolutePath()).sendToTarget();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The body of a GET of the url. */
    public static byte[] fetch(String url) throws IOException {
        return read((HttpURLConnection) new URL(url).openConnection());
    }

    /** The body of the connection's reply; an error status throws. */
    static byte[] read(HttpURLConnection conn) throws IOException {
        InputStream in = conn.getInputStream();
        try {
            return in.readAllBytes();
        } finally {
            in.close();
            conn.disconnect();
        }
    }
}
