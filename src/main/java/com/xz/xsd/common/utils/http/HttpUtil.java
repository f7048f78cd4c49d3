package com.xz.xsd.common.utils.http;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.xz.xsd.common.utils.dialog.LoadingDialog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends requests on a worker thread and delivers each result on the main thread.
 */
public class HttpUtil {
    /**
     * Each request gets a thread; idle threads are reused, and concurrent requests have no upper
     * limit.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final AtomicInteger inFlight = new AtomicInteger();

    public static void post(HttpRequest request, HttpResultHandle handle) {
        post(null, null, request, handle);
    }

    public static void post(Activity activity, HttpRequest request, HttpResultHandle handle) {
        post(activity, null, request, handle);
    }

    /**
     * activity is the calling screen. The dialog may be null; when the reply comes it is
     * dismissed before the listener runs.
     */
    public static void post(Activity activity, final LoadingDialog dialog, final HttpRequest request, final HttpResultHandle handle) {
        // The counter goes up before the task is queued and down only after the main-thread
        // callback, so 0 means every callback has run.
        inFlight.incrementAndGet();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Object result;
                try {
                    result = handle.parse(request.execute());
                } catch (Exception e) {
                    result = new HttpException(HttpException.NETWORK_ERROR, HttpResultHandle.NETWORK_MESSAGE);
                }
                final Object reply = result;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The dialog is dismissed before the listener runs, so it is gone even
                            // if the listener throws. The finally still brings the counter down in
                            // that case.
                            if (dialog != null) dialog.dismiss();
                            handle.deliver(reply);
                        } finally {
                            inFlight.decrementAndGet();
                        }
                    }
                });
            }
        });
    }

    /**
     * Requests posted whose callback has not run yet (tests wait for 0).
     */
    public static int inFlight() {
        return inFlight.get();
    }
}
