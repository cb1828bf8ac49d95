package com.shared.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.tjkapp.adfurikunsdk.AdErrorInfo;
import jp.tjkapp.adfurikunsdk.AdLogTags;
import jp.tjkapp.adfurikunsdk.AdLogger;

/**
 * Stand-in for the ad SDK's HTTP and cache utility, which the vendored SDK does not hold. Every
 * request goes to the ad server set with setServerUrl: a request for another host keeps its host
 * as the first part of the path there, so the hosts the SDK names reach no one else. With no
 * server set, nothing is sent and the answer is -6, as when offline. An answer is an AdErrorInfo
 * holding the HTTP status and the body. A frame's config is cached as Base64 text, one file per
 * frame, whose time is the time of the download.
 */
public final class SdkUtils {
    private static String serverUrl = "";

    private SdkUtils() {
    }

    /** Where the SDK's requests go, such as "http://127.0.0.1:8080"; "" sends none. */
    public static synchronized void setServerUrl(String url) {
        serverUrl = url == null ? "" : url;
    }

    public static synchronized String serverUrl() {
        return serverUrl;
    }

    /** Test endpoints are used only when the system property adfurikun.test is true. */
    public static boolean isTestMode() {
        return Boolean.getBoolean("adfurikun.test");
    }

    public static AdErrorInfo request(String url, AdLogger logger, String userAgent, boolean unused) {
        return send("GET", url, logger, userAgent, null, null, "");
    }

    public static AdErrorInfo httpPost(String url, AdLogger logger, String userAgent, String body, HashMap params,
            String ipAddress, boolean unused) {
        return send("POST", url, logger, userAgent, body, params, ipAddress);
    }

    private static AdErrorInfo send(String method, String url, AdLogger logger, String userAgent, String body,
            HashMap params, String ipAddress) {
        AdErrorInfo answer = new AdErrorInfo();
        String server = serverUrl();
        if (server.isEmpty()) {
            answer.errorCode = -6;
            return answer;
        }
        if (!url.startsWith(server)) {
            Uri uri = Uri.parse(url);
            url = server + "/" + uri.getHost() + uri.getEncodedPath()
                    + (uri.getEncodedQuery() == null ? "" : "?" + uri.getEncodedQuery());
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            if (ipAddress != null && !ipAddress.isEmpty()) {
                connection.setRequestProperty("X-Forwarded-For", ipAddress);
            }
            if ("POST".equals(method)) {
                byte[] payload = (body != null ? body : form(params)).getBytes(StandardCharsets.UTF_8);
                connection.setRequestProperty("Content-Type", body != null ? "application/json" : "application/x-www-form-urlencoded");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(payload);
                }
            }
            answer.errorCode = connection.getResponseCode();
            InputStream in = answer.errorCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            answer.errorMessage = in == null ? "" : read(in);
        } catch (IOException e) {
            answer.errorCode = -1;
            answer.errorMessage = String.valueOf(e.getMessage());
            logger.exception(AdLogTags.TAG, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return answer;
    }

    private static String form(HashMap params) {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                form.append(form.length() == 0 ? "" : "&").append(Uri.encode(String.valueOf(entry.getKey())))
                        .append('=').append(Uri.encode(String.valueOf(entry.getValue())));
            }
        }
        return form.toString();
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) > 0;) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        }
    }

    /** The beacon of a shown (or, with format only, clicked) ad of a frame's network. */
    public static void sendBeacon(String frameId, String adNetworkKey, AdLogger logger, String userAgent,
            String deviceId, String format) {
        sendBeaconWithAltFormat(frameId, adNetworkKey, logger, userAgent, deviceId, null, format);
    }

    public static void sendBeaconWithAltFormat(String frameId, String adNetworkKey, AdLogger logger,
            String userAgent, String deviceId, String altFormat, String format) {
        String url = serverUrl() + "/beacon?frame_id=" + Uri.encode(frameId) + "&adnetwork_key="
                + Uri.encode(adNetworkKey) + "&device_id=" + Uri.encode(deviceId) + "&format=" + Uri.encode(format)
                + (altFormat == null ? "" : "&alt_format=" + Uri.encode(altFormat));
        request(url, logger, userAgent, false);
    }

    /** The ad server's encryption of a won auction's price, in the answer's body. */
    public static AdErrorInfo encryptPrice(String key, String price, AdLogger logger, String deviceId) {
        return request(serverUrl() + "/encrypt_price?key=" + Uri.encode(key) + "&price=" + Uri.encode(price)
                + "&device_id=" + Uri.encode(deviceId), logger, null, false);
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static String getUserAgent(Context context) {
        return System.getProperty("http.agent", "");
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    public static String getCachePath(Context context, String frameId) {
        return new File(new File(context.getCacheDir(), "adfurikun"), frameId + ".dat").getPath();
    }

    /** The cached config of a frame as stored, or null when there is none. */
    public static String loadCachedData(Context context, String frameId) {
        File file = new File(getCachePath(context, frameId));
        if (!file.exists()) {
            return null;
        }
        try {
            return read(new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }

    public static void saveCachedData(Context context, String frameId, String config) {
        File file = new File(getCachePath(context, frameId));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(Base64.encode(config.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        } catch (IOException e) {
            file.delete();
        }
    }

    public static String decode(String stored) {
        return stored == null ? null : new String(Base64.decode(stored, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    public static long getLastUpdateTime(Context context, String frameId) {
        return new File(getCachePath(context, frameId)).lastModified();
    }
}
