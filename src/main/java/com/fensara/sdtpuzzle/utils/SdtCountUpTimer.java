/*
 * Counts elapsed time in hours, minutes and seconds on a background thread that the constructor
 * starts, so counting begins as soon as the object exists. After each step, the thread posts a
 * message to a Handler on the constructing thread, and that Handler calls the callback there.
 * pause, resume and stop set flags guarded by one lock, and the thread checks them after each
 * sleep.
 */
package com.fensara.sdtpuzzle.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class SdtCountUpTimer {
	private static final String TAG = SdtCountUpTimer.class.toString();
	
	private int mInterval = 1;// second
	private int mHours = 0;
	private int mMinutes = 0;
	private int mSeconds = 0;
	private String mSplitString = ":";
	private TimerTask mTimerTask = null;

	private CountUpTimerCallback mCallback = null;
	private Handler mHandler = null;
	
	public interface CountUpTimerCallback {
		void onInterval();
	}

	public SdtCountUpTimer() {
		// The no-argument Handler binds to the current thread's Looper, so the constructor must
		// run on a thread that has one, such as the UI thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (mCallback != null) {
					mCallback.onInterval();
				}
			}
		};

		// run timer in a background thread
		mTimerTask = new TimerTask();
		Thread timerThread = new Thread(mTimerTask);
		timerThread.start();
	}
	
	public void setCallback(CountUpTimerCallback callback) {
		mCallback = callback;
	}

	public void setInterval(int interval) {
		mInterval = interval;
	}

	public int getHours() {
		return mHours;
	}

	public int getMinutes() {
		return mMinutes;
	}

	public int getSeconds() {
		return mSeconds;
	}

	public void setSplitString(String text) {
		mSplitString = text;
	}

	public String toString() {
		return String.format("%s%s%s%s%s", getTimeStringFormat(mHours), mSplitString,
				getTimeStringFormat(mMinutes), mSplitString, getTimeStringFormat(mSeconds));
	}
	
	protected String getTimeStringFormat(int time) {
		String text;
		// Pads single digits with a zero, so 7 becomes "07". Values of 100 or more print in full.
		if (time < 10) {
			text = String.format("0%d", time);
		} else {
			text = String.format("%d", time);
		}
		return text;
	}
	
	public void reset() {
		mHours = 0;
		mMinutes = 0;
		mSeconds = 0;
		
		// Zeroes the counts and also un-pauses a paused timer.
		mTimerTask.resume();
	}

	public void pause() {
		mTimerTask.pause();
	}

	public void resume() {
		mTimerTask.resume();
	}

	/**
	 * Ends the background thread for good, at the latest after its current sleep.
	 */
	public void stop() {
		mTimerTask.finish();
	}

	class TimerTask implements Runnable {
		private Object mPauseLock = new Object();
		private boolean mPaused = false;
		private boolean mFinished = false;

		public TimerTask() {
			
		}

		public void run() {
			while (!mFinished) {
				// Counting happens before the first sleep, so with interval 1 the first callback
				// already shows 00:00:01.
				mSeconds += mInterval;

				// Carries overflow. With interval 5 and 58 seconds, the total is 63, which becomes
				// 1 minute and 3 seconds.
				if (mSeconds >= 60) {
					int minutes = mSeconds / 60;
					mSeconds = mSeconds % 60;
					mMinutes += minutes;

					if (mMinutes >= 60) {
						int hours = mMinutes / 60;
						mMinutes = mMinutes % 60;
						mHours += hours;
					}
				}

				// update UI
				Message msg = mHandler.obtainMessage();
				mHandler.sendMessage(msg);

				// sleep and then count up (interval) seconds
				try {
					// The interval is in seconds, so it is converted to milliseconds for sleep.
					Thread.sleep(mInterval * 1000);
				} catch (InterruptedException e) {
					Log.i(TAG, e.toString());
				}

				// check and do pause if necessary
				synchronized (mPauseLock) {
					// A loop rather than an if, so the thread waits again if it wakes while still
					// paused. A pause set during the sleep stops counting before the next
					// increment.
					while (mPaused) {
						try {
							mPauseLock.wait();
						} catch (InterruptedException e) {
							Log.i(TAG, e.toString());
						}
					}
				}
			}
		}

		public void pause() {
			synchronized (mPauseLock) {
				mPaused = true;
			}
		}

		public void resume() {
			synchronized (mPauseLock) {
				mPaused = false;
				mPauseLock.notifyAll();
			}
		}

		public void finish() {
			synchronized (mPauseLock) {
				// Clearing mPaused and notifying wakes a thread that is waiting in pause, so it
				// leaves the loop instead of waiting forever.
				mFinished = true;
				mPaused = false;
				mPauseLock.notifyAll();
			}
		}
	}
}
