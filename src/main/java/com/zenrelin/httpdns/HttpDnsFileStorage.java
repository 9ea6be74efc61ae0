/*
 * Stores one string in a file named httpdns in the app's cache directory and reads it back, as a
 * process-wide singleton. setContext must be given a non-null Context before write does anything,
 * and read returns null until a context lets the file path be resolved. Both read and write
 * resolve the file lazily through initialFile. Both access the file under the write half of one
 * ReentrantReadWriteLock, so a read and a write never overlap. Each write replaces the whole file
 * and bumps a counter and timestamp that callers can query.
 */
package com.zenrelin.httpdns;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 读写文件操作，文件位于应用内部缓存目录（判断是否可以读取/写入）
 */
public class HttpDnsFileStorage {
	private HttpDnsFileStorage() {

	}

	/**
	 * Returns the holder-class instance, which is built the first time Singleton is touched.
	 */
	public static HttpDnsFileStorage getInstance() {
		return Singleton.instance;
	}

	private Context appContext = null;
	private File dirFile = null;
	private static String defaultFile = "httpdns";
	private ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();
	/**
	 * Counts write calls that found the file present, including ones that then failed while
	 * writing; readers take the read lock in getWriteFileCount.
	 */
	private int writeCount = 0;
	/**
	 * Wall-clock milliseconds of the last counted write; stays 0 until the first one.
	 */
	private long lastWriteTime = 0;
	public int getWriteFileCount() {
		int count;
		mLock.readLock().lock();;
		count = writeCount ;
		mLock.readLock().unlock();
		return count;
	}
	public long getLastWriteTime() {
		return lastWriteTime;
	}

	/**
	 * Only the first non-null Context is kept; later calls are ignored, and passing null never
	 * clears it.
	 */
	public void setContext(Context c) {
		if (appContext == null && c != null) {
			appContext = c;
		}

	}

	/**
	 * 如果存在文件则dirFile不为空，如果文件不存在且readOnly为false，则创建文件
	 * @param readOnly
	 */
	private void initialFile(boolean readOnly) {
		
			// The path is resolved only once; after dirFile is set this block is skipped even if a
			// different context arrives later.
			if (appContext != null && appContext.getCacheDir() != null && dirFile == null) {
				String cachePath = appContext.getCacheDir().getAbsolutePath();
				
				mLock.writeLock().lock();
				dirFile = new File(cachePath, defaultFile);
				mLock.writeLock().unlock();
				if(HttpDnsArgs.enableDebug()) {}
			}

			// read passes true, so it never creates the file; on a fresh install read finds no
			// file and returns an empty string.
			if (readOnly == false && dirFile != null) {
				if (dirFile.exists() == false) {
					try {
						mLock.writeLock().lock();
						dirFile.createNewFile();
					} catch (IOException e) {
						HttpDnsLog.Loge("httpdns", "httpDnsFileStroage create file failed: " + e.getMessage());

					} finally {
						mLock.writeLock().unlock();
					}
				}
			}

		
	}

	public String read() {
		StringBuffer strBuffer = new StringBuffer();
		Boolean exception = false;
		initialFile(true);
		if (dirFile != null) {
			FileReader fr = null;
			try {
				// The exclusive lock keeps a concurrent write from truncating the file while it is
				// being read.
				mLock.writeLock().lock();
				if (dirFile.exists()) {
					fr = new FileReader(dirFile);
					BufferedReader bufferedReader = new BufferedReader(fr);
					String data = null;
					// readLine drops line terminators, so content "a\nb" comes back as "ab".
					while ((data = bufferedReader.readLine()) != null) {
						strBuffer.append(data);
					}
					HttpDnsLog.Logd("httpdns", "read from file: " + strBuffer);
				}
			}catch (Exception e) {
				HttpDnsLog.Loge("httpdns", "httpDnsFileStroage open file failed at read: " + e.getMessage());
				exception = true;
			}finally {
				mLock.writeLock().unlock();
				if (fr != null) 
					if (fr != null) {
						try {
							fr.close();;
						} catch (IOException e) {
							HttpDnsLog.Loge("httpdns", "httpDnsFileStroage close file failed at read " + e.getMessage());
						}
					};
			} 

			// null means a failed read or no context; an empty string means the file was absent or
			// empty.
			if (!exception) 
				return strBuffer.toString();
			else 
				return null;
		} 
		else 
			return null;
	} 

	/**
	 * 写入文件操作
	 * @param value 要写入的内容
	 * @return 写入成功返回true，否则返回false
	 */
	public boolean write(String value) {
		boolean retRes = false;
		Boolean exception = false;
		// Without a context there is no path to write to, so the call returns false without
		// touching the file.
		if (value != null && value.length() >= 0 && appContext != null) {
			initialFile(false);
			BufferedWriter bufferedWriter = null;
			try {
				 mLock.writeLock().lock();
				// If the file is still absent after initialFile, nothing is written and no
				// exception occurs, so the call returns true; a null dirFile throws here, is
				// caught, and yields false.
				if (dirFile.exists()) {
					writeCount++;
					lastWriteTime = System.currentTimeMillis();
					// FileWriter without the append flag truncates, so each call replaces the
					// previous content.
					FileWriter fileWriter = new FileWriter(dirFile);
					bufferedWriter = new BufferedWriter(fileWriter);
					bufferedWriter.write(value);
				}
			} catch (Exception e) {
				if(HttpDnsArgs.enableDebug())
					HttpDnsLog.Loge("httpdns", "httpDnsFileStroage write cache failed: " + e.getMessage());
				exception = true;
			} finally {
				mLock.writeLock().unlock();
				if (bufferedWriter != null) {
					if (bufferedWriter != null) {
						try {
							// Closing the BufferedWriter flushes the text to disk, and this
							// happens after the lock has been released.
							bufferedWriter.close();
						} catch (IOException e) {
							HttpDnsLog.Loge("httpdns", "httpDnsFileStroage close file failed at read " + e.getMessage());
						}
					}
				}

			} 
			if (!exception) {
				retRes = true;
			}
		} 

		return retRes;
	}

	/**
	 * Holder idiom: the JVM builds the instance when this class is first loaded, and class loading
	 * is thread-safe.
	 */
	private static class Singleton {
		static HttpDnsFileStorage instance = new HttpDnsFileStorage();
	}

}
