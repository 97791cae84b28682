/*
 * Drives the upload of queued statistics messages. Callers store messages through BfCountDao and
 * call uploadCounts, which starts a single static background thread or wakes the one that is
 * waiting for work. The thread takes messages one at a time, sends each, and deletes it on
 * success. On failure it either retries the message after a growing pause or records a failure
 * count and moves on. It stops when the network is unavailable, after three failed sends in a row,
 * or after 60 idle seconds, and the class lock guards the shared thread reference.
 */
package com.lorririx.statistics.mycount;

import android.content.Context;
import android.os.SystemClock;

import com.lorririx.statistics.bf.BfCountMessage;
import com.lorririx.statistics.util.BfCountUtils;
import com.lorririx.statistics.util.StaticUtils;
import com.lorririx.statistics.util.StatisticLogHelper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @ClassName: MyCountImpl
 */
public abstract class MyCountImpl implements IMyCount {
    private static UploadCountsThread uploadThread = null;
    private BfCountDao db;
    /**
     * Result code of the last send. uploadCount writes it and the upload thread reads it to tell
     * code 1 apart from other failures.
     */
    private int uploadRet;
    
    protected MyCountImpl(Context context) {
        db = BfCountDao.getInstance(context);
    }
    
    @Override
    public void uploadCounts(Context context) {
        /*
         * 如果此时没有线程在工作，那么生成一个新的消息上传线程，并启动。
         * 如果此时已经有一个消息上传线程，并且正在等待新消息，那么需要interrupt，
         * 否则它会继续上传，不需要处理
         */
        synchronized (MyCountImpl.class) {
            // A thread that has returned is not alive, so a new one starts even if uploadThread
            // was never cleared.
            if ((uploadThread == null) || !uploadThread.isAlive()) {
                uploadThread = new UploadCountsThread(context);
                uploadThread.start();
            } else {
                // Only a thread marked as waiting is interrupted; a thread that is busy uploading
                // picks up the new row on its next read.
                if (uploadThread.isWaiting()) {
                    uploadThread.interrupt();
                }
            }
        }
    }
    
    /**
     * Treats result 0 as success and leaves any other code in uploadRet for the thread to inspect.
     */
    protected boolean uploadCount(Context context, BfCountMessage bfcount) {
        uploadRet = BfCountUtils.sendUploadRequest(context, bfcount.getMsg());
        return uploadRet == 0;
    }
    
    protected long getTotalMsgCount(BfCountDao db) {
        return db.getTotalCount();
    }
    
    protected void addMessage(BfCountMessage msg) {
        db.addMessage(msg);
    }
    
    protected BfCountMessage getMessage(BfCountDao db) {
        return db.getMessage();
    }
    
    protected void deleteMessage(BfCountMessage msg) {
        db.deleteMessage(msg);
    }
    
    protected void setException(BfCountMessage msg) {
        db.setException(msg);
    }
    
    // 上传统计消息的线程
    private class UploadCountsThread extends Thread {
        Context context;
        AtomicBoolean isWaiting;
        
        public UploadCountsThread(Context context) {
            // Holds the application context, so the long-running thread does not keep the caller's
            // context.
            this.context = context.getApplicationContext();
            isWaiting = new AtomicBoolean(false);
        }
        
        public boolean isWaiting() {
            return isWaiting.get();
        }
        
        /**
         * Pause after each attempt. After error code 1 it waits 20 s per consecutive failure, so 2
         * failures give 40000 ms; other failures give 5000 ms. After a success it waits 100 ms per
         * queued message, clamped to 100–2000 ms, so 5 messages give 500 ms and 30 give 2000 ms.
         */
        private long getSleepTime(long msgCount, long errorCount, boolean isAPIError) {
            long ret = 0;
            if (errorCount > 0) {
                // 多次失败后，需等待
                if (isAPIError) {
                    ret = errorCount * 20 * 1000;
                } else {
                    // 未知错误 | 网络错误
                    ret = 5 * 1000;
                }
            } else {
                ret = 100 * msgCount;
                if (ret < 100) {
                    ret = 100;
                } else if (ret > 2000) {
                    ret = 2000;
                }
            }
            StatisticLogHelper.i("BfCount", "sleepTime = " + ret + "ms");
            return ret;
        }
        
        @Override
        public void run() {
            BfCountDao msgdb = BfCountDao.getInstance(context);
            BfCountMessage bfcount = null;
            boolean isAPIError = false;
            int errorCount = 0;
            
            // errorCount counts failures in a row and resets only on success, so three failed
            // sends in a row end the thread, whether they retry one message or try different ones.
            while (errorCount < 3) {
                if (!StaticUtils.isNetworkAvailable(context)) {
                    StatisticLogHelper.w("BfCount", "network is not available");
                    return;
                }
                
                if (bfcount == null) {
                    // Set before the read, so a message added after it finds the thread waiting and
                    // interrupts it (an interrupt that comes early ends the sleep below at once).
                    isWaiting.set(true);
                    bfcount = getMessage(msgdb);
                    if (bfcount != null) {
                        isWaiting.set(false);
                        // A wake-up that came during the read is not needed: the next read sees its row.
                        interrupted();
                    } else {
                        StatisticLogHelper.i("BfCount", "no count message left to upload");
                        // 当没有统计信息需要上传时，并不马上结束线程，而是等待 60s，
                        // 如果没有新消息那么就结束线程
                        try {
                            StatisticLogHelper.i("BfCount", "wait start:" + MyCountImpl.this);
                            // An interrupt from uploadCounts during this minute jumps to the catch
                            // block, and the loop reads again.
                            sleep(60 * 1000);
                            // Rechecks under the same lock as uploadCounts. Either a new message
                            // is found here, or a later call sees this thread as not waiting and
                            // starts a fresh one once the reference is cleared.
                            synchronized (MyCountImpl.class) {
                                isWaiting.set(false);
                                bfcount = getMessage(msgdb);
                                if (bfcount != null) {
                                    continue;
                                }
                                // Clears the reference only if no other thread has replaced it.
                                if (uploadThread == this) {
                                    uploadThread = null;
                                }
                            }
                            StatisticLogHelper.i("BfCount", "wait end:" + MyCountImpl.this);
                            return;
                        } catch (InterruptedException e) {
                            isWaiting.set(false);
                            StatisticLogHelper.w("BfCount", "InterruptedException when has new message:"
                                    + MyCountImpl.this);
                            continue;
                        }
                    }
                }
                
                // On success the row is deleted and the next pass reads a new message.
                if (uploadCount(context, bfcount)) {
                    deleteMessage(bfcount);
                    bfcount = null;
                    isAPIError = false;
                    errorCount = 0;
                } else {
                    // 上传失败时：
                    // - 返回值为 1 时，保留当前消息，等待后继续上传
                    // - 其他错误，记录失败次数到数据库中，失败达到 5 次则删除该消息
                    // 休眠时间，在 getSleepTime 方法中可以进行配置
                    errorCount++;
                    // Code 1 keeps bfcount for another try after the longer pause. Any other
                    // failure is counted on the message, which is then dropped from this run.
                    isAPIError = uploadRet == 1;
                    // 其他错误认为是网络错误，不再重试当前消息
                    if (!isAPIError) {
                        bfcount.addException();
                        // The fifth recorded failure deletes the row. Earlier failures store the
                        // count, so the message sorts behind the others.
                        if (bfcount.getException() >= 5) {
                            deleteMessage(bfcount);
                        } else {
                            setException(bfcount);
                        }
                        bfcount = null;
                    }
                }
                // The pause uses the queue size after this attempt's delete or update.
                long msgCount = getTotalMsgCount(msgdb);
                long sleepTime = getSleepTime(msgCount, errorCount, isAPIError);
                SystemClock.sleep(sleepTime);
            }
            StatisticLogHelper.w("BfCount", "errorCount = " + errorCount);
        }
    }
}
