package com.dalsaria.ad.core;

import android.os.Handler;
import android.os.Looper;

import com.dalsaria.ad.http.HttpResponseCallback;
import com.dalsaria.ad.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Each request runs on its own thread; its callback runs on the main thread.
 */
public class HttpClient {

    /**
     * Bound to the main looper, so every callback runs on the main thread whatever thread made the
     * request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void get(String url, HttpResponseCallback callback) {
        request(url, null, null, callback);
    }

    // 表单post
    public void post(String url, RequestParams params, HttpResponseCallback callback) {
        request(url, params.getParamString(), null, callback);
    }

    // 下载到targetPath, onSuccess收到File
    public void download(String url, String targetPath, HttpResponseCallback callback) {
        request(url, null, targetPath, callback);
    }

    private void request(final String url, final String form, final String targetPath,
                         final HttpResponseCallback callback) {
        // A new thread for each request, with no pool or limit.
        new Thread() {
            @Override
            public void run() {
                // Stays 0 when the failure comes before any response, e.g. a bad URL or no
                // connection.
                int status = 0;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    if (form != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream out = connection.getOutputStream();
                        out.write(form.getBytes("UTF-8"));
                        out.close();
                    }
                    status = connection.getResponseCode();
                    // Status 400 and above counts as failure; any lower code is read as a body.
                    if (status >= 400) {
                        throw new IOException("HTTP " + status + " " + url);
                    }
                    InputStream in = connection.getInputStream();
                    final Object result;
                    if (targetPath == null) {
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        copy(in, body);
                        // The body is always decoded as UTF-8, whatever charset the response
                        // names.
                        result = body.toString("UTF-8");
                    } else {
                        // 先写临时文件,完整后再改名
                        File part = new File(targetPath + ".part");
                        // copy closes the file stream itself.
                        copy(in, new FileOutputStream(part));
                        File target = new File(targetPath);
                        // The target appears only once complete, so a file at targetPath is never
                        // a partial download.
                        if (!part.renameTo(target)) {
                            throw new IOException("can't write " + targetPath);
                        }
                        result = target;
                    }
                    in.close();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (final Exception e) {
                    // Copied into a final local so the posted Runnable can use it.
                    final int errorNo = status;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e, errorNo, e.toString());
                        }
                    });
                }
            }
        }.start();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        out.close();
    }
}
