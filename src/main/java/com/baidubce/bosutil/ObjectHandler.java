/*
 * Runs one worker per object: it pulls each BosObject from an ObjectIterator, asks a
 * WorkerThreadFactory for a Thread for it and executes it on a fixed pool of threadNumber threads.
 * When 1000 tasks are queued, the submitting loop blocks, so iteration advances only as fast as
 * workers take tasks. After the iterator is exhausted the pool is shut down and handle waits up to
 * 300 seconds. Work still unfinished after that is not waited for.
 */
package com.baidubce.bosutil;

import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.model.BosObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ObjectHandler {
    private int threadNumber;
    private WorkerThreadFactory threadFactory;
    private ObjectIterator iterator;
    private BosClient client;
    private int workerQueueCapacity;

    public ObjectHandler(BosClient client, ObjectIterator iterator, WorkerThreadFactory threadFactory, int threadNumber) {
        this.threadNumber = threadNumber;
        this.threadFactory = threadFactory;
        this.iterator = iterator;
        this.client = client;
        this.workerQueueCapacity = 1000;
    }

    public void handle() {
        long count = 0;
        ExecutorService threadPool = new ThreadPoolExecutor(threadNumber, threadNumber, 0,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(workerQueueCapacity),
                new RejectedExecutionHandler() {
                    // A full queue makes put block the iterating thread until a worker takes a
                    // task, so objects are not dropped or rejected.
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                        // this will block if the queue is full
                        if (!executor.isShutdown()) {
                            try {
                                executor.getQueue().put(r);
                            } catch (InterruptedException e) {
                                // should not be interrupted
                            }
                        }
                    }
                });

        try {
            while (iterator.hasNext()) {
                count += 1;
                BosObject bosObject = iterator.next();
                Thread th = threadFactory.getWorkerThread(client, bosObject);
                // The Thread is used only as a Runnable: its run method executes on a pool thread,
                // and it is never started as a thread of its own.
                threadPool.execute(th);
            }
        } finally {
            // Also when the iterator throws, so the idle workers don't keep the program running.
            threadPool.shutdown();
        }
        try {
            // The result is ignored, so handle returns after 300 seconds even if tasks are still
            // queued or running.
            threadPool.awaitTermination(300, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            System.out.println("error occurs while waiting for all worker threads end.\n" + e.getMessage());
        }
    }
}
