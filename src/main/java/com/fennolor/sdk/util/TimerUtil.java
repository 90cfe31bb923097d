/*
 * Runs a single repeating countdown on an Android Handler, keeping the handler, the task and the
 * remaining time in static fields shared by all callers, so each startTimer cancels the previous
 * timer first. The queued Runnable calls onPerTimeChange, subtracts perTime and reposts itself
 * every perTime seconds until the remaining time falls below zero, then calls onStopTimer;
 * stopTimer removes the pending run and resets the state without any callback.
 */
package com.fennolor.sdk.util;

import android.os.Handler;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.http.ZLTimeCallbackListener;

/********************************************************************
 * DESCRIPTION：<p>描述：提供定时器功能,启动时会先停止已开启的定时。</p>
 ********************************************************************/
public class TimerUtil {

	// 用于处理实时刷新的对象
	private static Handler mHandler;
	// 定时任务
	private static Runnable mTimer;
	
	// 计时器的剩余时长，小于0时停止计时并回调onStopTimer
	private static float mTimers = -1;

	/**
	 * 描述：计时器
	 * @param perTime 间隔多少s，执行一次回调
	 * @param timers 总时长
	 * @param timeCallbackListener 回调
	 */
	public static void startTimer(final float perTime, float timers, final ZLTimeCallbackListener timeCallbackListener) {
		stopTimer();

		mTimers = timers;

		mHandler = new Handler();
		mTimer = new Runnable() {
			@Override
			public void run() {
				// Zero still counts as a tick: perTime 1 and timers 3 give ticks at 0, 1, 2 and 3
				// s (left 3, 2, 1, 0) and onStopTimer at 4 s.
				if(mTimers >= 0) {
					timeCallbackListener.onPerTimeChange();
					// The listener may have stopped the timer.
					if(null == mHandler) {
						return;
					}
					mTimers -= perTime;
					mHandler.postDelayed(mTimer, (long)(perTime * 1000));
					ZLLog.getInstance().d("cur left time: " + mTimers);
				} else {
					mTimers = -1;
					timeCallbackListener.onStopTimer();
				}
			}
		};
		mHandler.postDelayed(mTimer, 0);
		timeCallbackListener.onStartTimer();
	}

	/**
	 * 描述：停止已开启的计时器
	 */
	public static void stopTimer() {
		if(null != mHandler) {
			mHandler.removeCallbacks(mTimer);
			mHandler = null;
		}

		if(null != mTimer) {
			mTimer = null;
		}

		mTimers = -1;
	}

}
