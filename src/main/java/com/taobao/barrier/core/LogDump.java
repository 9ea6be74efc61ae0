/*
 * Queues text lines for a dump file and writes them on a lowest-priority background thread, with a
 * cap on how much text may wait in the queue. init reads the hurdle.dump_file property through
 * BarrierManager and replaces the single shared instance. When the path is empty or the file
 * cannot be opened, no handler is created, and dump, flush and close do nothing. dump adds each
 * message's length to mCurrentMemoryUsage under the object lock, and the writer thread subtracts
 * it again before writing, so the counter tracks text still waiting.
 */
package com.taobao.barrier.core;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 *  管理 barrier 中的相关信息 dump，实际方式为写到某文件中。
 *
 */
class LogDump {
	
	/**
	 * Once failures reach 31 (the check is <=), queued messages are discarded instead of written.
	 */
	private final static int MAX_FAILED_TIMES = 30;
	/**
	 * The cap is measured in String.length() units: 512 << 10 = 524288 characters of queued text.
	 */
	final private static long MAX_MEM_USAGE = (512 << 10);//512K
	
	final static private int WHAT_DUMP = 100;
	final static private int WHAT_DUMP_FLUSH = 101;
	final static private int WHAT_DUMP_CLOSE = 102;

	private static LogDump sInstance = null;

	private volatile long mCurrentMemoryUsage;
	private BufferedWriter mBufferedWriter;
	private HandlerThread mHandlerThread;
	private int mFailedTimes;
	private volatile Handler mHandler;
	
	public static void init() {
		String filePath = BarrierManager.getStringProperty("hurdle.dump_file");
		if (filePath != null && filePath.length() > 0) {
			Log.d(BarrierManager.TAG, String.format("hurdle dump file is %s", filePath));
		}
		
		sInstance = new LogDump(filePath);
	}
	
	public static LogDump getInstance() {
		return sInstance;
	}
	
	private LogDump(String filePath) {
		if (filePath != null && filePath.length() > 0) {
			try {
				File file = new File(filePath);
				File parent = file.getParentFile();
				if (parent != null && parent.exists() == false) {
					boolean dirRet = parent.mkdirs();
					Log.d(BarrierManager.TAG, 
						  String.format("creation of dump file dir %s result: %s", parent.getAbsolutePath(), dirRet));
				}
				
				// The old file is deleted and recreated, so each init starts with an empty dump.
				if (file.exists()) {
					file.delete();
				}
				if (file.exists() == false) {
					file.createNewFile();
				}
				FileWriter writer = new FileWriter(file);
				mBufferedWriter = new BufferedWriter(writer);
			} catch (IOException e) {
				Log.w(BarrierManager.TAG, String.format("the file %s cannot used for dump, dumping will not work", filePath), e);
				mBufferedWriter = null;
				return;
			}
			
			// 写文件在最低优先级的独立线程中进行
			mHandlerThread = new HandlerThread("HurdleDump", Process.THREAD_PRIORITY_LOWEST);
			mHandlerThread.start();
			// Only this thread uses mBufferedWriter and mFailedTimes, so writes, flushes and close
			// happen in queue order without locking.
			mHandler = new Handler(mHandlerThread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case WHAT_DUMP: {
						//for too many failed times, skip writing to stop dump quickly
						if (mFailedTimes <= MAX_FAILED_TIMES) {
							String info = (String) msg.obj;
							_write_(info);	
						}
					}
						break;
					case WHAT_DUMP_FLUSH: {
						_flush_();
					}
						break;
					case WHAT_DUMP_CLOSE: {
						_close_();
					}
						break;
					}
				}
			};
		}
	}
	
	public void dump(String tagOnly, String info) {
		Handler handler = mHandler;
		if (handler != null) {
			// info must be non-null here; BarrierManager.logAndDump checks for null before
			// calling.
			int len = info.length();
			//drop the request when the queued data would exceed the memory limit
			synchronized (this) {
			// Example: with 524000 queued, a 300-character line gives 524300 > 524288 and is
			// dropped, while a 288-character line fits exactly.
			if (mCurrentMemoryUsage + len > MAX_MEM_USAGE) {
				Log.d(BarrierManager.TAG, "LogDump queue is full, ignoring dumping requests");
			} else {
				mCurrentMemoryUsage += len;
				Message msg = handler.obtainMessage();
				msg.what = WHAT_DUMP;
				msg.obj = info;
				handler.sendMessage(msg);
			}
			}
		}
	}
	
	public void flush() {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(WHAT_DUMP_FLUSH);
		}
	}
	
	/**
	 * 关闭该日志记录器，将记录文件关闭，并释放相关资源。
	 */
	public void close() {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(WHAT_DUMP_CLOSE);
		}
	}
	
	private void _write_(String info) {
		if (info != null) {
			synchronized (this) {
				// The length is given back before writing, whether or not the write then succeeds;
				// the floor at zero keeps the counter from going negative.
				mCurrentMemoryUsage -= info.length();
				if (mCurrentMemoryUsage < 0) {
					mCurrentMemoryUsage = 0;
				}
			}
			
			if (mBufferedWriter != null) {
				try {
					mBufferedWriter.write(info);
					mBufferedWriter.newLine();	
				} catch (IOException e) {
					Log.w(BarrierManager.TAG, "unable to write to dump file", e);
					++mFailedTimes;
				}
			}
		}
	}
	
	private void _flush_() {
		if (mBufferedWriter != null) {
			try {
				mBufferedWriter.flush();
			} catch (IOException e) {
				Log.w(BarrierManager.TAG, "unable to flush to dump file", e);
				++mFailedTimes;
			}
		}
	}
	
	private void _close_() {
		if (mBufferedWriter != null) {
			try {
				mBufferedWriter.close();
			} catch (IOException e) {
				//unlikely, just tip
				Log.w(BarrierManager.TAG, "error in closing dumping writer", e);
			}
			mBufferedWriter = null;
			
			// quitSafely needs API 18 and still handles messages that are already due; quit drops
			// everything still queued.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				mHandlerThread.quitSafely();
			} else {
				mHandlerThread.quit();
			}
			// With mHandler cleared, later dump, flush and close calls do nothing.
			mFailedTimes = 0;
			mHandler = null;
		}
	}
}
