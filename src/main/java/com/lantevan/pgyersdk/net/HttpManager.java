/*
 * Posts JSON bodies on one shared background thread and reports each result through a Callback.
 * post only queues the job and returns; connecting, writing, checking the status and reading all
 * happen on the executor, which also runs the callback. Any exception on that path, such as a
 * refused connection or a non-2xx status, ends in onFailure.
 */
package com.lantevan.pgyersdk.net;

import com.lantevan.pgyersdk.callback.Callback;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpManager {
    private static final HttpManager instance = new HttpManager();
    // A single thread, so batches are sent in the order they were posted.
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static HttpManager getInstance() {
        return instance;
    }

    /**
     * POSTs body as JSON; a 2xx answer calls onSuccess with its body, anything else onFailure.
     */
    public void post(final String url, final String body, final Callback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String res;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    int code = conn.getResponseCode();
                    // Integer division keeps the hundreds digit: 204 gives 2 and passes, while 302
                    // or 404 give 3 or 4 and fail.
                    if (code / 100 != 2) {
                        throw new IOException("HTTP " + code);
                    }
                    // The \A delimiter matches only at the start of input, so one next() returns
                    // the whole body, and an empty body gives "".
                    Scanner scanner = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
                    res = scanner.hasNext() ? scanner.next() : "";
                    scanner.close();
                } catch (Exception e) {
                    callback.onFailure(e);
                    return;
                }
                callback.onSuccess(res);
            }
        });
    }
}
