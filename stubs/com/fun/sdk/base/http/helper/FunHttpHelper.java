// Stand-in for the base SDK's HTTP client: a small working replacement over HttpURLConnection.
package com.fun.sdk.base.http.helper;

import com.fun.sdk.base.exceptions.FunHttpException;
import com.fun.sdk.base.http.FunRequest;
import com.fun.sdk.base.http.FunResponse;
import com.fun.sdk.base.http.interfaces.FunCallback;
import com.fun.sdk.base.log.FunLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FunHttpHelper {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "fun-http");
        t.setDaemon(true);
        return t;
    });

    private FunHttpHelper() {
    }

    /**
     * Sends on a background thread and calls back on that thread: status >= 400 goes to onFailure with
     * the code and body; a connection error goes to onFailure with httpCode -1 and no response.
     */
    public static void send(FunRequest request, FunCallback callback) {
        EXECUTOR.execute(() -> {
            FunResponse response;
            try {
                response = execute(request);
            } catch (IOException | RuntimeException e) {
                FunLog.e("[FunHttpHelper] {0} failed: {1}", request.url(), e.toString());
                callback.onFailure(new FunHttpException(-1, String.valueOf(e.getMessage()), null, null));
                return;
            }
            if (response.code() >= 400) {
                callback.onFailure(new FunHttpException(response.code(), "HTTP " + response.code(), response.bodyString(), response));
            } else {
                callback.onResponse(response);
            }
        });
    }

    private static FunResponse execute(FunRequest request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.url()).openConnection();
        try {
            conn.setConnectTimeout(request.timeout());
            conn.setReadTimeout(request.timeout());
            if (request.body() != null) {
                byte[] bytes = request.body().content().getBytes(StandardCharsets.UTF_8);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", request.body().contentType());
                conn.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(bytes);
                }
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            return new FunResponse(code, in != null ? readAll(in) : "");
        } finally {
            conn.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
