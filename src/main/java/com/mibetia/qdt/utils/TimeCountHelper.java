/*
 * Adapts Android's CountDownTimer to a listener, forwarding each tick and the final callback
 * unchanged; the caller runs it through the inherited start() and cancel().
 */
package com.mibetia.qdt.utils;

import android.os.CountDownTimer;

/**
 * 倒计时（验证码按钮），每个间隔回调一次，结束时回调 onFinish。
 */
public class TimeCountHelper extends CountDownTimer {

    /**
     * Must not be null, since both callbacks call it without a check.
     */
    private final OnTimeCountHelperListener listener;

    /**
     * @param millisInFuture    total time in ms
     * @param countDownInterval tick interval in ms
     */
    public TimeCountHelper(long millisInFuture, long countDownInterval, OnTimeCountHelperListener listener) {
        super(millisInFuture, countDownInterval);
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        listener.onTick(millisUntilFinished);
    }

    @Override
    public void onFinish() {
        listener.onFinish();
    }

    public interface OnTimeCountHelperListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }
}
