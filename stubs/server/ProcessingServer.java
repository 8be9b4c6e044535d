package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/** Stand-in for the processing server, not to be had (JDK only); its "effect" inverts the image's colours. */
public class ProcessingServer {

    private final HttpServer http;
    /** Results by code; an empty one marks an upload that is no image. */
    private final Map<String, byte[]> results = new ConcurrentHashMap<String, byte[]>();

    public ProcessingServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/phototocartoon/", this::upload);
        http.createContext("/querystatus/", this::status);
        http.createContext("/downloadfile/", this::download);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private static String code(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** POST /phototocartoon/TYPE/CODE: processes the first part. */
    private void upload(HttpExchange ex) throws IOException {
        String code = code(ex);
        String boundary = "--" + ex.getRequestHeaders().getFirst("Content-Type").split("boundary=")[1];
        String body = new String(ex.getRequestBody().readAllBytes(), "ISO-8859-1");
        int start = body.indexOf("\r\n\r\n", body.indexOf(boundary)) + 4;
        byte[] file = body.substring(start, body.indexOf("\r\n" + boundary, start)).getBytes("ISO-8859-1");

        BufferedImage image = ImageIO.read(new ByteArrayInputStream(file));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        if (image != null) {
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    image.setRGB(x, y, image.getRGB(x, y) ^ 0x00ffffff);
                }
            }
            ImageIO.write(image, "png", png);
        }
        results.put(code, png.toByteArray());
        reply(ex, 200, ("{\"code\": \"" + code + "\"}").getBytes("UTF-8"));
    }

    private void status(HttpExchange ex) throws IOException {
        String code = code(ex);
        byte[] result = results.get(code);
        String status = result == null ? "waiting" : result.length == 0 ? "failed" : "success";
        reply(ex, 200, ("{\"code\": \"" + code + "\", \"status\": \"" + status + "\"}").getBytes("UTF-8"));
    }

    private void download(HttpExchange ex) throws IOException {
        byte[] result = results.getOrDefault(code(ex), new byte[0]);
        reply(ex, result.length == 0 ? 404 : 200, result);
    }

    private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
