// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), written for this app's callers.
// As in the SDK, work runs on a cached thread pool and every callback (success or failure) runs
// on the main thread, so callers may touch views from it.
package com.onedrive.sdk.concurrency;

import android.os.Handler;
import android.os.Looper;

import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.logger.ILogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DefaultExecutors implements IExecutors {

    private final ExecutorService mBackgroundExecutor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "OneDriveSDK");
        thread.setDaemon(true);
        return thread;
    });

    private final Handler mForegroundHandler = new Handler(Looper.getMainLooper());

    private final ILogger mLogger;

    public DefaultExecutors(final ILogger logger) {
        mLogger = logger;
    }

    @Override
    public void performOnBackground(final Runnable runnable) {
        mLogger.logDebug("Starting background task");
        mBackgroundExecutor.execute(runnable);
    }

    @Override
    public <Result> void performOnForeground(final Result result, final ICallback<Result> callback) {
        mLogger.logDebug("Starting foreground task, with result " + result);
        mForegroundHandler.post(() -> callback.success(result));
    }

    @Override
    public <Result> void performOnForeground(final ClientException exception, final ICallback<Result> callback) {
        mLogger.logDebug("Starting foreground task, with exception " + exception);
        mForegroundHandler.post(() -> callback.failure(exception));
    }
}
