/*
 * Runs patch tasks on a fixed number of threads fed by an unbounded queue, and lets callers wait
 * until a preset number of tasks has finished. A CountDownLatch sized to taskCount is counted down
 * after each executed task and by markTaskDone. The await methods block on this latch, and
 * getCompletedCount derives progress from it. shutdownNow drains the latch so that any waiter is
 * released.
 */
package com.tencent.yybsdk.apkpatch2.codec;

import com.tencent.yybsdk.apkpatch2.util.config.PoolDefaults;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * PatchThreadPool
 */
public class PatchThreadPool extends ThreadPoolExecutor
{
    private CountDownLatch completionLatch;
    
    public static final int poolSize = PoolDefaults.threadCount;
    
    private int taskCount;
    
    protected ErrorListener listener;
    
    public PatchThreadPool(int taskCount, ErrorListener listener)
    {
        // Core and maximum sizes are equal and the queue has no bound, so extra tasks are queued
        // instead of adding threads, and execute rejects only after shutdown.
        super(poolSize, poolSize, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        this.taskCount = taskCount;
        this.listener = listener;
        completionLatch = new CountDownLatch(taskCount);
    }
    
    public PatchThreadPool(int taskCount, ErrorListener listener, ThreadFactory threadFactory)
    {
        super(poolSize, poolSize, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory);
        this.taskCount = taskCount;
        this.listener = listener;
        completionLatch = new CountDownLatch(taskCount);
    }
    
    
    /**
     * 阻塞等待所有任务执行完毕
     */
    public void awaitCompletion() throws InterruptedException
    {
        // After shutdown this still waits for tasks still running; a terminated pool returns at once.
        if (!this.isTerminated())
            completionLatch.await();
    }
    
    /**
     * 阻塞等待指定的时间，等待所有任务执行完毕，如果超时，则返回false，所有任务执行完毕则返回true
     */
    public boolean awaitCompletionWithTimeout(long timeout, TimeUnit unit)
            throws InterruptedException
    {
        if (!this.isTerminated())
            return completionLatch.await(timeout, unit);
        else
            return true;
    }
    
    @Override
    protected void afterExecute(Runnable r, Throwable t)
    {
        super.afterExecute(r, t);
        // afterExecute also runs when the task threw, so a failing task still counts, and counts
        // past zero have no effect.
        completionLatch.countDown();
    };
    
    public void waitForIdle()
    {
        // This polls every 100 ms until no thread is active and the queue is empty; an interrupt
        // is printed and the wait carries on.
        while (getActiveCount() + getQueue().size() != 0)
        {
            try
            {
                Thread.sleep(100);
            }
            catch(InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * This counts a task that does not pass through afterExecute; calling it for a task that does
     * pass through counts that task twice.
     */
    public void markTaskDone()
    {
        this.completionLatch.countDown();
    }
    
    public int getCompletedCount()
    {
        // With taskCount 10 and 3 counts left this returns 7, and the value never exceeds
        // taskCount because the latch stops at zero.
        return taskCount - (int)completionLatch.getCount();
    }
    
    /**
     * 关闭线程池，已提交的任务继续执行
     */
    @Override
    public void shutdown()
    {
        super.shutdown();
    }
    
    @Override
    public List<Runnable> shutdownNow()
    {
        // The latch is dropped to zero before the queued tasks are discarded, which wakes any
        // thread waiting in awaitCompletion.
        while (completionLatch.getCount() > 0)
        {
            completionLatch.countDown();
        }
        return super.shutdownNow();
    }
    
}
