package jp.tjkapp.adfurikunsdk.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad service, which is not rebuilt: an HTTP server on loopback that the start and
 * the tests point the SDK at (SdkUtils.setServerUrl). A frame's config (/getinfo) holds one ad
 * network entry that delivers its ad as HTML; beacons (/beacon) are taken; every other network
 * request has no ad (204). It keeps the path of each request it served.
 */
public final class LocalAdServer {
    /** The one ad: a plain coloured banner with a word on it. */
    public static final String AD_HTML = "<html><body style=\"margin:0;background:#2a6f97;color:#ffffff;"
            + "font:bold 20px sans-serif;text-align:center;line-height:50px\">AD</body></html>";

    private final ServerSocket socket;
    private final List<String> requests = new ArrayList<String>();

    public LocalAdServer() throws IOException {
        socket = new ServerSocket(0, 16, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "local-ad-server");
        thread.setDaemon(true);
        thread.start();
    }

    public String url() {
        return "http://" + socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort();
    }

    /** The paths, with their queries, of the requests served so far. */
    public synchronized List<String> requests() {
        return new ArrayList<String>(requests);
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                String[] requestLine = String.valueOf(in.readLine()).split(" ");
                int length = 0;
                for (String header; (header = in.readLine()) != null && !header.isEmpty();) {
                    if (header.toLowerCase().startsWith("content-length:")) {
                        length = Integer.parseInt(header.substring(15).trim());
                    }
                }
                in.skip(length);
                String path = requestLine.length > 1 ? requestLine[1] : "/";
                synchronized (this) {
                    requests.add(path);
                }
                answer(client.getOutputStream(), path);
            } catch (IOException e) {
                // the client went away; serve the next one
            }
        }
    }

    private static void answer(OutputStream out, String path) throws IOException {
        String body;
        String status;
        if (path.startsWith("/getinfo")) {
            status = "200 OK";
            body = "{\"cycle_time\":30,\"banner_kind\":0,\"bg_color\":\"000000\",\"settings\":[{\"adnetwork_key\":\"local\","
                    + "\"setting_id\":\"1\",\"delivery_type\":1,\"ad_tag\":\"" + AD_HTML.replace("\"", "\\\"")
                    + "\",\"weight\":{\"default\":1}}]}";
        } else if (path.startsWith("/beacon")) {
            status = "200 OK";
            body = "";
        } else {
            status = "204 No Content";
            body = "";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + (path.startsWith("/getinfo") ? "application/json" : "text/plain")
                + "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }
}
