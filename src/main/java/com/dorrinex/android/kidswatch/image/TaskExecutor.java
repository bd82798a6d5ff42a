/*
 * Holds one lazily created ThreadPoolExecutor shared by every getInstance caller, configured by
 * initConfig before the pool is built.
 */
package com.dorrinex.android.kidswatch.image;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    private static TaskExecutor instance;
    private ThreadPoolExecutor executor;
    private int corePoolSize;
    private int maxPoolSize;
    private long keepAliveTime;
    private TimeUnit timeUnit;
    private BlockingQueue<Runnable> workQueue;
    private RejectedExecutionHandler rejectedHandler;

    private TaskExecutor() {
        if (executor == null) {
            // initConfig must run first because its fields feed the pool constructor.
            this.initConfig();
            executor = new ThreadPoolExecutor(
                    corePoolSize, maxPoolSize, keepAliveTime, timeUnit, workQueue,
                    rejectedHandler);
        }
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    public void initConfig() {
        // Keeps 10 threads, queues up to 100 tasks, and grows toward 30 threads only once that
        // queue is full; idle extra threads end after 60,000 ms.
        this.corePoolSize = 10;
        this.maxPoolSize = 30;
        this.keepAliveTime = 60 * 1000;
        this.timeUnit = TimeUnit.MILLISECONDS;
        this.workQueue = new ArrayBlockingQueue<Runnable>(100);
        // When the queue is full and 30 threads are busy, the oldest queued task is dropped to
        // admit the new one.
        this.rejectedHandler = new ThreadPoolExecutor.DiscardOldestPolicy();
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
