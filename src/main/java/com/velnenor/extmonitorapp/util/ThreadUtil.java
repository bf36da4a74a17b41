/*
 * Builds named executors whose threads carry a chosen priority. The single-thread executor from
 * buildExecutor runs every task as a FutureTask and checks it after it finishes, so any exception
 * the task threw is logged instead of being lost. The scheduled and fixed-pool variants use the
 * standard Executors factories with the same naming thread factory but without that logging.
 */
package com.velnenor.extmonitorapp.util;

import android.util.Log;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadUtil {
    private static final String TAG = "ThreadUtil";

    public static ExecutorService buildExecutor(String tag) {
        return buildExecutor(tag, Thread.NORM_PRIORITY);
    }

    public static ExecutorService buildExecutor(String tag, int priority) {
        // Core and maximum size are both 1, so tasks run one at a time in submission order on one
        // thread named exactly tag.
        return new ExceptionHandlingExecutor(1, new NamedThreadFactory(tag, priority, false));
    }

    public static ScheduledExecutorService buildScheduledExecutor(String tag) {
        return Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(tag, Thread.NORM_PRIORITY, false));
    }

    public static ScheduledExecutorService buildScheduledExecutor(String tag, int priority) {
        return Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(tag, priority, false));
    }

    public static ExecutorService buildPoolExecutor(String tag, int poolSize) {
        return buildPoolExecutor(tag, poolSize, Thread.NORM_PRIORITY);
    }

    public static ExecutorService buildPoolExecutor(String tag, int poolSize, int priority) {
        return Executors.newFixedThreadPool(poolSize, new NamedThreadFactory(tag, priority, true));
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private final String name;
        private final int priority;
        private final boolean forPool;
        private int mPooledThreadCount;

        public NamedThreadFactory(String name, int priority, boolean forPool) {
            this.name = name;
            this.priority = priority;
            this.forPool = forPool;
            this.mPooledThreadCount = 0;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            if (!forPool) {
                thread.setName(name);
            } else {
                // Pooled threads take the counter as a suffix; for example, tag "enc" with pool
                // size 2 yields "enc:0" and "enc:1".
                thread.setName(name + ':' + mPooledThreadCount);
                ++mPooledThreadCount;
            }
            thread.setPriority(priority);
            return thread;
        }
    }

    private static final class ExceptionHandlingExecutor extends ThreadPoolExecutor {
        public ExceptionHandlingExecutor(int n, ThreadFactory threadFactory) {
            // A keep-alive of 0 has no effect because core equals max. The LinkedBlockingQueue is
            // unbounded, so tasks are not rejected for lack of space.
            super(n, n, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory);
        }

        @Override
        public void execute(Runnable runnable) {
            // Wrapping a plain Runnable makes its exception get stored inside the FutureTask, so
            // every task reaches afterExecute by the same path; submit() already passes
            // FutureTasks through the other branch.
            if (!(runnable instanceof Future)) {
                super.execute(new FutureTask<>(runnable, null));
            } else {
                super.execute(runnable);
            }
        }

        @Override
        protected void afterExecute(Runnable r, Throwable t) {
            super.afterExecute(r, t);

            // A finished FutureTask keeps its failure instead of throwing it, so t arrives null.
            // get() returns at once on a completed task and rethrows that failure as an
            // ExecutionException, whose cause becomes t.
            if (t == null && (r instanceof Future)) {
                try {
                    ((Future<?>) r).get();
                } catch (CancellationException e) {
                    Log.i(TAG, "Cancellation detected:" + e.toString());
                } catch (ExecutionException e) {
                    t = e.getCause();
                } catch (InterruptedException e) {
                    // Catching InterruptedException clears the thread's interrupt flag, so it is
                    // set again here.
                    Thread.currentThread().interrupt();
                }
            }

            if (t != null) {
                Log.e(TAG, "Exception detected: t= " + t.toString());
            }
        }
    }
}
