/*
 * Counts down from a total in fixed steps on a Handler. Each remaining value goes to
 * doOnCountTime, and doAfterCountTime runs once the count reaches zero. startCountTime restarts
 * from the constructor's total each time.
 */
package com.renvimex.io.util;

import android.os.Handler;
import android.os.Message;

public class TimeCountUtils {
    private int mTotalTime = 60;
    /**
     * Keeps the constructor's total so that each start can reset mTotalTime, which the runnable
     * decrements.
     */
    private int tempTime = 60;
    private long mTimeInterval = 1L;
    private Handler mHandler;
    private Runnable mRunnable;
    private onHandleCountTime mOnHandleCountTime ;



    public TimeCountUtils(int mTotalTime, long mTimeInterval, final onHandleCountTime onHandleCountTime) {
        this.mTotalTime = mTotalTime;
        this.tempTime = mTotalTime;
        this.mTimeInterval = mTimeInterval;
        this.mOnHandleCountTime = onHandleCountTime;

        // The no-argument Handler binds to the looper of the constructing thread, where ticks and
        // callbacks then run.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (onHandleCountTime != null){
                    onHandleCountTime.doOnCountTime((Integer) msg.obj);
                }
            }
        };
    }

    public void startCountTime(){
        mTotalTime = tempTime;
        mRunnable = () -> {
            if (mTotalTime >= 1){
                Message message = mHandler.obtainMessage();
                message.obj = mTotalTime;
                mHandler.sendMessage(message);
                mTotalTime--;
                // Example: total 3 with interval 1000 ms reports 3, 2 and 1 a second apart, then
                // finishes about a second after 1.
                mHandler.postDelayed(mRunnable,mTimeInterval);
            }else{
                mOnHandleCountTime.doAfterCountTime();
            }
        };
        mHandler.post(mRunnable);
    }

    public void cancelCountTime(){
        if (mHandler != null){
            if (mRunnable != null){
                // Removes only the pending runnable; a tick message already queued is still
                // delivered.
                mHandler.removeCallbacks(mRunnable);
            }
        }
        mHandler = null;
        mRunnable = null;
    }




    public interface onHandleCountTime{
        void doOnCountTime(int time);
        void doAfterCountTime();
    }
}
