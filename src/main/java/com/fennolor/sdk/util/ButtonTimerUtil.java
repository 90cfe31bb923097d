/*
 * Runs one countdown at a time on a TextView: each second the disabled view shows the remaining
 * count plus a suffix, and at the end it is re-enabled with a finish text. All state is static, so
 * startTimer first stops any running countdown, and the Handler re-posts the same Runnable until
 * the count passes zero and stopTimer clears it.
 */
package com.fennolor.sdk.util;

import android.os.Build;
import android.os.Handler;
import android.widget.TextView;

import com.fennolor.log.ZLLog;

public class ButtonTimerUtil {

	private static int mTimers = -1;
    private static Handler mHandler;
    private static Runnable mTimer;
    private static TextView curButton;
    private static String endStr;
    public static boolean timer_running_flag = false;
    
    
    /**
     * 按钮计时器
     * 
     * @param timers
     */
    public static void startTimer(final TextView fixBtn, int timers, final String timeString, final String finishStr) {
    	stopTimer();
    	mTimers = timers;
        // The no-argument Handler binds to the calling thread's Looper, so startTimer must be
        // called from a thread that has one, normally the UI thread.
        mHandler = new Handler();
        curButton = fixBtn;
    	endStr = finishStr;
    	
        mTimer = new Runnable() {
            public void run() {
                // With timers 3 the view shows 3, 2, 1 and 0 at 0, 1, 2 and 3 seconds, and the
                // finish branch runs at 4 seconds.
                if (mTimers >= 0) { // 如果小于0则表示到时间，否则状态切换  
                	fixBtn.setEnabled(false);
                	fixBtn.setText(new StringBuilder(String.valueOf(mTimers)).append(timeString).toString());
                	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                		fixBtn.setLetterSpacing(0.2f);
                	}
                    mTimers--; // 减1
                    mHandler.postDelayed(mTimer, 1000); // 延迟一秒，再次调度  
                    ZLLog.getInstance().d("cur left time: "+mTimers);
                } else { // 表示到时间  
                    mTimers = -1;
                    fixBtn.setEnabled(true); // 将能否点击改为true  
                    fixBtn.setText(finishStr);
                    stopTimer();
                }
            }
        };
        mHandler.postDelayed(mTimer, 0); // 发送倒计时消息，mTimer为倒计时线程  
        timer_running_flag = true;
    }
    
    /**
     * 停止计时器
     */
    public static void stopTimer()
    {
    	if(mHandler != null)
    	{
    		mHandler.removeCallbacks(mTimer);  
            mHandler = null;
    	}
    	if(mTimer != null)
    	{
    		mTimer = null;
    	}
    	// curButton is not cleared here, so each later stopTimer call re-enables the last button
    	// and sets its text to endStr, including the call at the start of startTimer.
    	if(curButton != null)
    	{
    		curButton.setEnabled(true);
    		curButton.setText(endStr);
    		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
    			curButton.setLetterSpacing(0.8f);
        	}
    	}
    	mTimers = -1;
    	timer_running_flag = false;
    }
}
