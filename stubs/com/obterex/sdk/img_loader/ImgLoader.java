// Stand-in for the image loader library: a plain stand-in that lets the project's code run. It really
// downloads the URL into the given file.
package com.obterex.sdk.img_loader;

import com.fun.sdk.base.log.FunLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class ImgLoader {

    public interface Callback {
        void onResult(File file, String error);
    }

    private ImgLoader() {
    }

    /** Downloads on a background thread; calls back there with the target file and null, or the error. */
    public static void download(String url, File target, Callback callback) {
        Thread thread = new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                try {
                    int code = conn.getResponseCode();
                    if (code >= 400) {
                        throw new IOException("HTTP " + code);
                    }
                    try (InputStream in = conn.getInputStream()) {
                        Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                } finally {
                    conn.disconnect();
                }
            } catch (Exception e) {
                FunLog.e("[ImgLoader] {0} failed: {1}", url, e.toString());
                callback.onResult(target, String.valueOf(e.getMessage()));
                return;
            }
            callback.onResult(target, null);
        }, "img-loader");
        thread.setDaemon(true);
        thread.start();
    }
}
