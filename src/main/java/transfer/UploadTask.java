/*
 * Builds a multipart/form-data body in memory with one part named file per stream, POSTs it to the
 * url and posts the reply text to the handler under the key result, with what set to type. Streams
 * and names are matched by index, and each stream is read to its end and closed here.
 */
package transfer;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/** Posts the files to the url as multipart/form-data and hands the reply to the handler as what=type. */
public class UploadTask implements Runnable {

    private final List<InputStream> inputStreams;
    private final String url;
    private final List<String> fileNames;
    private final int type;
    private final Handler handler;

    public UploadTask(List<InputStream> inputStreams, String url, List<String> fileNames, int type, Handler handler) {
        this.inputStreams = inputStreams;
        this.url = url;
        this.fileNames = fileNames;
        this.type = type;
        this.handler = handler;
    }

    @Override
    public void run() {
        // The boundary only has to be unlikely to occur inside the file bytes. With ----upload123,
        // each part starts with a line of ------upload123 and the body ends with
        // ------upload123--.
        String boundary = "----upload" + System.currentTimeMillis();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < inputStreams.size(); i++) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                        + fileNames.get(i) + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                out.write(inputStreams.get(i).readAllBytes());
                inputStreams.get(i).close();
                out.write("\r\n".getBytes("UTF-8"));
            }
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));

            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Enabling output makes HttpURLConnection send the request as a POST.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            conn.getOutputStream().write(out.toByteArray());

            Message msg = handler.obtainMessage(type);
            msg.getData().putString("result", new String(DownloadTask.read(conn), "UTF-8"));
            handler.sendMessage(msg);
        } catch (Exception e) {
            Log.e("@@@upload_failed", url, e);
        }
    }
}
