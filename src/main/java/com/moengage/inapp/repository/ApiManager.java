/*
 * Blocking HTTP helpers built on HttpURLConnection. execute sends a request to the configured base
 * url plus a path and returns the status code, with the body decoded as UTF-8. download streams
 * any url into a file. Both open their connection through open, which sets a 10-second connect and
 * read timeout, and both disconnect it in a finally block. copy moves bytes in 8 KB chunks and
 * always closes the input stream, so callers never close it themselves.
 */
package com.moengage.inapp.repository;

import com.moengage.core.SdkConfig;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP calls to the campaign server at {@link SdkConfig#baseUrl}.
 */
public class ApiManager {
    /**
     * Used as both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    /**
     * The server's answer: its status code and body.
     */
    public static class Response {
        public final int code;
        public final String body;

        Response(int code, String body) {
            this.code = code;
            this.body = body;
        }

        public boolean isSuccess() {
            // Integer division keeps only the hundreds digit, so every code from 200 to 299 counts
            // as success: 204 gives 2 and passes, while 304 gives 3 and fails.
            return code / 100 == 2;
        }
    }

    /**
     * Sends a request to the server, with a JSON body when one is given.
     *
     * @throws IOException when the server can't be reached
     */
    public static Response execute(String method, String path, JSONObject body) throws IOException {
        // The path is appended unchanged, so callers must encode any ids they put in it.
        HttpURLConnection connection = open(SdkConfig.getConfig().baseUrl + path);
        try {
            connection.setRequestMethod(method);
            // With no body, no output stream is opened, so a GET sends nothing.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            int code = connection.getResponseCode();
            // For error codes, getInputStream throws, so any code of 400 or more is read from the
            // error stream, which may be null.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // A missing or empty body yields an empty string, never null.
            if (in != null) {
                copy(in, bytes);
            }
            return new Response(code, new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            // Runs on success and on exceptions alike, so the connection is released even when
            // reading fails.
            connection.disconnect();
        }
    }

    /**
     * Downloads the url into the file.
     *
     * @return true when the file was written
     */
    static boolean download(String url, File file) throws IOException {
        HttpURLConnection connection = open(url);
        try {
            // Any status other than 200 returns false before any file is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // Written beside the file first, so a broken download never stands as the image.
            File partFile = new File(file.getPath() + ".part");
            FileOutputStream out = new FileOutputStream(partFile);
            try {
                copy(connection.getInputStream(), out);
            } finally {
                out.close();
            }
            // renameTo returns false when the move fails, and the caller treats that exactly like
            // a failed download.
            return partFile.renameTo(file);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Creates the connection without connecting; the first call that needs the network connects
     * it.
     */
    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        return connection;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            // 8 KB buffer; read returns -1 at the end of the stream, which ends the loop.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
    }
}
