/*
 * Runs a background thread that, about once a second, drains a shared static queue of Msg objects,
 * stores each non-empty batch through MsgManager, then sends a broadcast. Producers enqueue with
 * addMessage; execute creates a new thread, sets the static run flag and starts it. The loop ends
 * when that flag is cleared, by setRun(false) or by the thread itself after 300 ticks.
 */
package com.dradalio.xiaoxin.fragment;

import android.content.Context;
import android.content.Intent;

import com.dradalio.xiaoxin.manager.MsgManager;
import com.dradalio.xiaoxin.model.Msg;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 定时将消息从mMessageQueue中提取出来
 */
public class MessageStorageTask extends Thread {
    private Context mContext;
    private int mRunTimes = 0;
    public static boolean isRun() {
        return mRun;
    }

    public static void setRun(boolean run) {
        mRun = run;
    }

    /**
     * Static and volatile, so setRun(false) from any thread stops every running instance at its
     * next loop check.
     */
    private static volatile boolean mRun = false;
    private static LinkedList<Msg> mMessageQueue;
    static MessageStorageTask mTask;

    public MessageStorageTask(Context context) {
        mContext = context;
    }

    public static synchronized LinkedList<Msg> getMessageQueue() {
        if (mMessageQueue == null) {
            mMessageQueue = new LinkedList<Msg>();
        }
        return mMessageQueue;
    }

    public static synchronized void addMessage(Msg msg) {
        // push inserts at the head and run drains with poll, also from the head, so each batch
        // lists the newest messages first.
        getMessageQueue().push(msg);
    }

    @Override
    public void run() {

        while (mRun) {
            try {
                Thread.sleep(1000);//1秒
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // 运行约5分钟后停止
            mRunTimes++;
            // mRunTimes counts per instance: the 301st tick clears the flag, that tick still
            // drains the queue, then the loop exits.
            if (mRunTimes > 300) {
                setRun(false);
            }

            if (getMessageQueue().size() != 0) {
                List<Msg> mMsg = new ArrayList<Msg>();
                // Holds the same class lock as addMessage, so no message is added while the queue
                // is being emptied.
                synchronized (MessageStorageTask.class) {
                    Msg msg = getMessageQueue().poll();
                    while (msg != null) {
                        mMsg.add(msg);
                        msg = getMessageQueue().poll();
                    }
                }
                if (mMsg.size() > 0) {
                    // Receivers are notified after insertListMsg stores the batch.
                    MsgManager.getInstance(mContext).insertListMsg(mMsg);
                    Intent intent = new Intent("com.csbjstx.service.msg");
                    mContext.sendBroadcast(intent);
                }
            }
        }

        super.run();
    }

    public static void execute(Context context) {
        mTask = new MessageStorageTask(context);
        setRun(true);
        mTask.start();
    }

}
