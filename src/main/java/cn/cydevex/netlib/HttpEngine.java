package cn.cydevex.netlib;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each task's request on a worker thread and delivers its end, and any progress, on the
 * main looper of the context given.
 */
public class HttpEngine {
    private final ExecutorService _executor = Executors.newCachedThreadPool();
    private final Handler _mainHandler;

    public HttpEngine(Context context) {
        _mainHandler = new Handler(context.getMainLooper());
    }

    void run(final HttpTask task) {
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                task.run();
                post(new Runnable() {
                    @Override
                    public void run() {
                        task.onFinish();
                    }
                });
            }
        });
    }

    void post(Runnable r) {
        _mainHandler.post(r);
    }
}
