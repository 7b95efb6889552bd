/*
 * Runs the workers of a ComputeSizeThreadFactory on a fixed pool and waits for them to finish.
 * handle keeps asking the factory for a worker until hasNext is false, then shuts the pool down.
 * It polls hasDone once a second, based on the factory's count of running workers, and finally
 * waits up to 300 seconds for the pool to terminate.
 */
package com.baidubce.bosutil;

import com.baidubce.services.bos.BosClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ComputeSizeHandler {
    private int threadNumber;
    private ComputeSizeThreadFactory threadFactory;
    private BosClient client;
    private int workerQueueCapacity;

    public ComputeSizeHandler(BosClient client, ComputeSizeThreadFactory threadFactory, int threadNumber) {
        this.threadNumber = threadNumber;
        this.threadFactory = threadFactory;
        this.client = client;
        this.workerQueueCapacity = 1000;
    }

    public void handle() {
        ExecutorService threadPool = new ThreadPoolExecutor(threadNumber, threadNumber, 0,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(workerQueueCapacity),
                new RejectedExecutionHandler() {
                    // Instead of throwing when all 1000 queue slots are full, put blocks the
                    // submitting thread until a worker frees a slot.
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                        // block until the queue has room again
                        if (!executor.isShutdown()) {
                            try {
                                executor.getQueue().put(r);
                            } catch (InterruptedException e) {
                                // should not be interrupted
                            }
                        }
                    }
                });

        // A null worker means the factory had nothing to give right now; the loop keeps asking as
        // long as hasNext reports more may come.
        do {
            Thread th = threadFactory.getWorkerThread(client);
            if (th != null) {
                threadPool.execute(th);
            }
        } while (threadFactory.hasNext());

        threadPool.shutdown();
        try {
            // Shutdown only stops new submissions, so completion is judged by the factory's
            // running counter.
            while (!threadFactory.hasDone()) {
                Thread.sleep(1000);
            }
            threadPool.awaitTermination(300, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            System.out.println("error occurs while waiting for all worker threads end.\n" + e.getMessage());
        }

    }
}
