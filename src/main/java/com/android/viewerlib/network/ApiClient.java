package com.android.viewerlib.network;

import com.android.viewerlib.session.SessionManager;
import com.android.viewerlib.utility.Logger;
import com.android.viewerlib.utility.ViewerConfig;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Blocking HTTP calls of the reader library; call them off the main thread. Every request carries
 * the User-Agent of ViewerConfig and, while the reader has a session, a session-key header.
 */
public class ApiClient {

    private static final String TAG = "com.android.viewerlib.network.ApiClient";
    private static final int TIMEOUT_MS = 30000;

    /**
     * Posts the params as a form. Returns the reply body, or null when the request fails.
     */
    public static String post(String url, List<NameValuePair> params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            for (NameValuePair param : params) {
                if (body.length() > 0)
                    body.append('&');
                body.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
            }
            conn = open(url);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            return readBody(conn);
        } catch (IOException e) {
            Logger.error(TAG, "post failed: " + e.getMessage());
            return null;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * Returns the reply body of a GET, or null when the request fails.
     */
    public static String get(String url) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            return readBody(conn);
        } catch (IOException e) {
            Logger.error(TAG, "get failed: " + e.getMessage());
            return null;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * Saves the file at url as target. The file appears only once it is complete. Returns false
     * when the request fails or the server does not answer 200.
     */
    public static boolean download(String url, File target) {
        HttpURLConnection conn = null;
        File partial = new File(target.getPath() + ".part");
        try {
            conn = open(url);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.error(TAG, "download " + url + " answered " + conn.getResponseCode());
                return false;
            }
            target.getParentFile().mkdirs();
            InputStream in = conn.getInputStream();
            try {
                OutputStream out = new FileOutputStream(partial);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1)
                        out.write(buffer, 0, n);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return partial.renameTo(target);
        } catch (IOException e) {
            Logger.error(TAG, "download failed: " + e.getMessage());
            partial.delete();
            return false;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        conn.setRequestProperty("User-Agent", ViewerConfig.userAgent);
        String session = SessionManager.getSession();
        if (session != null)
            conn.setRequestProperty("session-key", session);
        return conn;
    }

    /**
     * The body of the reply, also for an error status (the backend's errors are JSON bodies).
     */
    private static String readBody(HttpURLConnection conn) throws IOException {
        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        if (in == null)
            return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
        in.close();
        return out.toString("UTF-8");
    }
}
