/*
 * One static pool shared by the whole process, built in the static initializer and fed through
 * execute. Sizes follow the processor count: the core is CPU_COUNT + 1, the maximum is 2 *
 * CPU_COUNT + 1, and waiting tasks are capped at 10.
 */
package com.cyveto.sports.common.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadPoolManager {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    /**
     * Idle threads above the core size end after 20 seconds.
     */
    private static int KEEP_ALIVE_SECONDS = 20;
    /**
     * With a bounded queue, threads past the core start only once 10 tasks are waiting. With 4
     * processors, 5 run, 10 wait, then up to 4 more threads start, so 19 tasks fit before the
     * default handler throws RejectedExecutionException.
     */
    private static BlockingQueue workQueue = new ArrayBlockingQueue(10);

    private static ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger();

        @Override
        public final Thread newThread(Runnable r) {
            // Thread names run from "ThreadPool thread:0" upward.
            return new Thread(r, "ThreadPool thread:" + threadNumber.getAndIncrement());
        }
    };
    private static ThreadPoolExecutor executor;

    static {
        executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE
                , KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, workQueue, threadFactory);
    }

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
