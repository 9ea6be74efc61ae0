/*
 * Uploads one local file as a multipart/form-data POST on a thread of its own. upload stores the
 * path, listener and event id and starts a thread whose run builds an inner connection and calls
 * uploadFile. Results reach the listener through onProcess, onFinish and onError. uploadFile
 * streams the file in 4096-byte chunks with the request length declared in advance, so every byte
 * it writes must be counted before sending. close may be called from another thread and stops the
 * chunk loop through a volatile flag.
 */
package com.taobao.barrier.utils.upload;

import android.text.TextUtils;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

public class UploadFileConnection implements Runnable {

    public static final String TAG = "UploadFileConnection";
    private static final String TEST_URL = "http://203.0.113.6/barrier/UploadBarrierFile.do";
    private static final String PRODUCE_URL = "http://upload.example/barrier/UploadBarrierFile.do";
    /**
     * Public and non-final, so isUnlogin compares against whatever value this holds when it is
     * called.
     */
    public static String ERROR_CODE_UNLOGIN = "ERR_SID_INVALID";

    private String url;
    private String mFilePath;
    private HttpUploadListener mListener;
    private int eventid;
    /**
     * Volatile because run assigns it on the upload thread while close reads it on the caller's
     * thread; it is null before run starts and after close.
     */
    volatile HttpUploadFileConnection mUploadCon;

    /**
     * The fields are written before Thread.start, which makes them visible to run; the transfer
     * itself happens off the calling thread and this method returns at once.
     */
    public final void upload(String filePath, HttpUploadListener listener, int _eventid) {
    	mListener = listener;
    	mFilePath = filePath;
        url = TEST_URL;
    	eventid = _eventid;
    	new Thread(this).start();
    }
    
    /**
     * Only raises the stop flag on the running connection, so the thread finishes its current
     * chunk before it leaves the read loop.
     */
    public final void close() {
    	if(null != mUploadCon) {
    		mUploadCon.close();
    	}
    	mUploadCon = null;
    }

    @Override
    public void run() {
        Log.d(TAG, "url: "+url+", path: "+mFilePath);
        // url stays null when run is called without a prior upload call, and the method ends here.
        if(TextUtils.isEmpty(url)) {
            return;
        }
        mUploadCon = new HttpUploadFileConnection(mListener);
        // On success onFinish is sent from here, not from inside uploadFile.
        if(mUploadCon.uploadFile(url, null, mFilePath)){
        	if(null != mListener) {
        		mListener.onFinish();
        	}
        } else {
            // uploadFile has already sent onError before returning false, so it is not sent again
            // here.
        }
    }

    private void onError(String error) {
        if (mListener != null) {
        	mListener.onError(error);
        }
    }

    /**
     * True only when error equals ERROR_CODE_UNLOGIN; a null error gives false.
     */
    public static boolean isUnlogin(String error) {
        return ERROR_CODE_UNLOGIN.equals(error);
    }
    
    /**
     * A non-static inner class, so uploadFile can read the outer eventid when naming the file
     * part.
     */
    private class HttpUploadFileConnection {
    	private HttpUploadListener listener;
    	
    	private volatile boolean isClosed = false;

    	/**
    	 * 10 * 6 * 1000 = 60,000 ms. It is used as both the connect timeout and the read
    	 * timeout.
    	 */
    	private static final int TIME_OUT = 10 * 6 * 1000; 

    	public HttpUploadFileConnection(HttpUploadListener varListener) {
            setListener(varListener);
        }

        public final void setListener(HttpUploadListener listener) {
            this.listener = listener;
        }
        
        /**
         * Returns true only when the server answers HTTP 200. data fills the second part, named
         * parameter; run passes null, which leaves that part with headers only.
         */
        public final boolean uploadFile(String url, byte[] data, String filePath) {
            URL urlAddress = null;
            try {
                urlAddress = new URL(url);
            } catch (MalformedURLException e) {
            	if (listener != null) {
            		listener.onError(e.getMessage());
            	}
            }
        	InputStream is;
			try {
				is = new FileInputStream(filePath);
			} catch (FileNotFoundException e) {
				if (listener != null) {
					listener.onError(e.getMessage());
				}
				return false;
			}
        	HttpURLConnection conn = null; 
        	File file = new File(filePath);
        	// Used both in the declared body length and as the denominator of the progress
        	// percentage.
        	long fileLength = file.length();
            boolean ret = false;

            try {
                if (urlAddress == null) {
                    return ret;
                }

                // A random UUID serves as the boundary, so it is unlikely to occur in the file
                // bytes.
                String BOUNDARY = UUID.randomUUID().toString();
                String PREFIX = "--", LINE_END = "\r\n";
                String CONTENT_TYPE = "multipart/form-data"; // 内容类型
                String boundinLine = PREFIX + BOUNDARY + LINE_END;
                String boundinEnd = PREFIX + BOUNDARY + PREFIX + LINE_END;
                String formToken1 = "Content-Disposition:form-data;name=\"file\";filename=\"";
                formToken1 += eventid + "@" + file.getName();
                formToken1 += "\""+LINE_END;
                String formToken2 = "Content-Disposition:form-data;name=\"parameter\"" + LINE_END;
                String formToken3 = "Content-Type:";
                formToken3 += file.getName().contains("txt") ? "text/plain" : "application/octet-stream";
                formToken3 += LINE_END;
                String formToken4 = "Content-Type:text/xml;charset=utf-8" + LINE_END + LINE_END;
                String formToken5 = "Content-Transfer-Encoding:binary" + LINE_END + LINE_END;
                Log.d(TAG, formToken1 + formToken3);

                // This sum must equal exactly the bytes written below, because
                // setFixedLengthStreamingMode makes the connection reject a body of any other
                // size. It follows the write order: first part header and file bytes, CRLF, second
                // part header, data, CRLF, closing boundary. formToken1 is measured in bytes since
                // it holds the file name, which may contain characters wider than one byte.
                int fixedLength = 0;
                fixedLength += boundinLine.length() + formToken1.getBytes().length + formToken3.length() + formToken5.length() + fileLength;
                fixedLength += LINE_END.length() + boundinLine.length() + formToken2.length() + formToken4.length();
                fixedLength += data != null ? data.length : 0;
                fixedLength += LINE_END.length();
                fixedLength += boundinEnd.length();
                Log.d(TAG, "fileLength : " + fileLength + " , fixedLength : " + fixedLength);

                int ch;

                conn = (HttpURLConnection) urlAddress.openConnection();
                // Set before the output stream is opened, so the body is streamed without being
                // buffered in memory.
                conn.setFixedLengthStreamingMode(fixedLength);
                conn.setReadTimeout(TIME_OUT);
                conn.setConnectTimeout(TIME_OUT);
                conn.setRequestProperty("Host", urlAddress.getHost());
                conn.setRequestProperty("Connection", "keep-alive");

                conn.setDoInput(true); // 允许输入流
                conn.setDoOutput(true); // 允许输出流
                conn.setRequestMethod("POST"); // 请求方式
                conn.setUseCaches(false); // 不允许使用缓存
                // The boundary declared here must match the delimiters written into the body.
                conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);

                DataOutputStream pos = new DataOutputStream(conn.getOutputStream());
                pos.write(boundinLine.getBytes());
                pos.write(formToken1.getBytes());
                pos.write(formToken3.getBytes());
                pos.write(formToken5.getBytes());

                byte[] buffer = new byte[4096];

                int bytes = 0;
                long count = 0;
                int progress = 0;
                // isClosed is checked before each read, so close takes effect between chunks.
                while (!isClosed && (ch = is.read(buffer)) != -1) {
                    bytes = ch;
                    try {
                        pos.write(buffer, 0, bytes);
                    } catch (OutOfMemoryError exc) {
                        Log.e(TAG, "Out of memory error caught...");
                        if (listener != null) {
                            listener.onError(null);
                        }
                        return false;
                    }

                    if (listener != null) {
                        count += bytes;
                        // For example, 4096 of 8192 bytes gives 50. An empty file ends the loop at
                        // the first read, so fileLength 0 is never divided by.
                        progress = Math.round(((float)count / (float)fileLength) * 100);
                        listener.onProcess(progress);
                    }
                }

                // Closing again in finally has no effect, as closing an already closed stream does
                // nothing.
                is.close();
                pos.write(LINE_END.getBytes());
                pos.write(boundinLine.getBytes());
                pos.write(formToken2.getBytes());
                pos.write(formToken4.getBytes());
                if (data != null) {
                    pos.write(data);
                }
                pos.write(LINE_END.getBytes());
                pos.write(boundinEnd.getBytes());

                pos.flush();
                pos.close();

                // 读取返回数据
                int responseCode = conn.getResponseCode();
                Log.d(TAG, "up return httpcode : " + responseCode);
                // Only 200 counts as success; any other code, other 2xx codes included, reports
                // onError(null).
                switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                    Log.i(TAG, "upload success!");
                    ret = true;
                    break;
                default:
                    if (listener != null) {
                        listener.onError(null);
                    }
                    Log.e(TAG, "Http code=" + responseCode);
                    break;
                }
            } catch (IOException exc) {
                Log.d(TAG, "e : " + Log.getStackTraceString(exc));
                if (listener != null) {
                    listener.onError(exc.getMessage());
                }
            } finally {
                // is cannot be null here, because a failed open returns before the try.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException exc) {
                        exc.printStackTrace();
                    }
                }

                if (conn != null) {
                    conn.disconnect();
                }
            }

            return ret;
        }
        
        /**
         * Private, yet the outer class may call it, as Java allows access to an inner class's
         * private members.
         */
        private final void close(){
        	isClosed = true;
        }
    }

}
