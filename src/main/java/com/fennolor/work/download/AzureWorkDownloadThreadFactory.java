/*
 * Creates daemon threads numbered by an atomic counter, so names stay unique even when several
 * threads request threads at once.
 */
package com.fennolor.work.download;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the downloader's executor threads and makes them daemons, so they never keep the process
 * alive on their own.
 */
public class AzureWorkDownloadThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger(0);

    @Override
    public Thread newThread(final Runnable runnable) {
        // incrementAndGet gives 1 to the first thread, so the names run azure-work-download-1, -2
        // and so on.
        final Thread thread = new Thread(runnable, "azure-work-download-" + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
