/*
 * Runs one long-lived HTTP subscription to the push server and turns its response stream into
 * observer callbacks. run sends the prepared request, and on status 200
 * handleSubscribeSuccessResult reads one flag byte at a time, splitting it into a message type and
 * a return code. For heartbeat and business messages it then reads a variable-length size followed
 * by a UTF-8 payload. Failures during the request or the reading go to the observer as an
 * AlimeiPushException with a category. stopSubscribe marks the task unsubscribed, clears the
 * available flag that keeps the read loop going, and closes the stream, entity and request; errors
 * raised after that are only logged.
 */
package com.alibaba.alimei.push.subscribe.internal;

import android.os.Looper;

import com.alibaba.alimei.push.exception.AlimeiPushException;
import com.alibaba.alimei.push.exception.ExceptionType;
import com.alibaba.alimei.push.subscribe.SubscribeFolder;
import com.alibaba.alimei.push.subscribe.SubscribeObserver;
import com.alibaba.alimei.push.subscribe.SubscribeStatus.ConnectAck;
import com.alibaba.alimei.push.subscribe.SubscribeStatus.MessageType;
import com.alibaba.alimei.push.support.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.EofSensorInputStream;

import app.task.TaskRunnerFactory;

/**
 * 推送服务的订阅任务，负责建立订阅，轮询接受express-subscribe服务器推送的消息
 *
 */
 public  class SubscribeRunnable implements Runnable{

     /**
      * Serves as the log tag and also as the name of the task runner that releases the connection
      * off the main thread.
      */
     static final String TAG = "AlimeiPush";

     /**
      * Express-Subscribe长连接响应体的流服务对象。
      */
     private InputStream mContentStream;

     /**
      * Express-Subscribe长连接返回的HttpEntity对象。
      */
     private HttpEntity mHttpEntity;

     /**
      * 当前订阅任务的可用性
      */
     private boolean available = false;

     /**
      * Set when executeUnsubscribe runs and never cleared. It stops run from starting, makes
      * stopSubscribe return at once, and turns later stream errors into log entries instead of
      * observer callbacks.
      */
     private boolean hasUnsubscribe = false;

     /**
      * 是否开始订阅请求，
      * 当前即使开始订阅，但是不一定收到订阅响应
      */
     private boolean subscribing = false;

     /**
      * 是否已建立订阅连接，停止订阅后重置为false
      */
     private boolean hasEstablished = false;

     /**
      * 当前订阅任务需要用到的httpClient
      */
     private HttpClient mHttpClient;

     /**
      * 当前订阅任务需要用到的httpPost请求
      */
     private HttpPost mHttpPost;

     /**
      * Account-to-folders map passed unchanged to every observer callback; getSubscribeFolders
      * returns this same reference.
      */
     private Map<String ,List<SubscribeFolder>> accountsFolderModelsList;

     /**
      * 订阅后返回的接口对象
      */
     private SubscribeObserver mObserver;
     /**
      * Sets the buffer size; readPackage reads at most this many bytes per read into its own buffer.
      */
     private static byte[] byteBuffer = new byte[256];

     /**
      * Only stores the collaborators; nothing is sent until run is called.
      */
     public SubscribeRunnable(HttpClient httpClient, HttpPost httpPost,
                              Map<String ,List<SubscribeFolder>> accountsFolderModelsList, SubscribeObserver observer) {
         this.mHttpClient = httpClient;
         this.mHttpPost = httpPost;
         this.accountsFolderModelsList = accountsFolderModelsList;
         this.mObserver = observer;
     }

     /**
      * Releases the connection in three independent steps: close the content stream, consume the
      * entity, abort the request. Each step sits in its own try, so one failure does not skip the
      * others.
      */
     private Runnable unsubscribleTask = new Runnable() {

         @Override
         public void run() {
             if (null != mContentStream) {
                 try {
                     Logger.i("unsubscrible push--->> mContentStream: " + mContentStream);
                     InputStream content = mContentStream;
                     // The field is cleared before closing, so the catch blocks in
                     // handleSubscribeSuccessResult see a null stream and only log the error the
                     // close causes.
                     mContentStream = null;
                     // For an EofSensorInputStream the connection is aborted, dropping it instead
                     // of returning it for reuse.
                     if(content instanceof EofSensorInputStream){
                         ((EofSensorInputStream)content).abortConnection();
                     }
                     content.close();
                 } catch (Throwable e) {
                     Logger.i("shutdown: InputStream.close() error--->>", e);
                 }

                 mContentStream = null;
             }
             try {
                 HttpEntity httpEntity = mHttpEntity;
                 if (null != httpEntity) {
                     httpEntity.consumeContent();
                 }

                 mHttpEntity = null;
             } catch (Throwable e) {
                 Logger.i("ignore  HttpEntity.consumeContent() error--->>");
             }

             try {
                 HttpPost httpPost = mHttpPost;
                 // A request aborted here is never sent, because run checks isAborted before
                 // executing it.
                 if (null != httpPost && !httpPost.isAborted()) {
                     httpPost.abort();
                 }
                 mHttpPost = null;
             } catch (Throwable e) {
                 Logger.i( "ignore HttpUriRequest.abort() error--->>");
             }
             Logger.i("unsubscrible finish");
         }
     };

     /**
      * 停止长连接订阅，在主线程调用时释放连接的操作交给后台任务执行
      */
     private void executeUnsubscribe(boolean needNotify) {
         // Sets hasUnsubscribe and clears available before tearing anything down, so the read loop
         // stops at its next check.
         Logger.i("executeUnsubscribe--->>");
         hasUnsubscribe = true;
         setAvailable(false);
         // On the main looper the release is handed to a named background runner. On any other
         // thread it runs inline and is finished when this method returns.
         if (Looper.myLooper() == Looper.getMainLooper()) {
             TaskRunnerFactory.createNamed(TAG).execute(unsubscribleTask);
         } else {
             unsubscribleTask.run();
         }
         // Both callers in this class pass false. The observer therefore stays set, and the
         // server-close callback that follows one of those calls still reaches it.
         if (needNotify) {
             if (mObserver != null) {
                 mObserver.onUnsubscribe(getSubscribeFolders());
             }
             mObserver = null;
         }
         hasEstablished = false;
     }

     /**
      * 读取协议包的内容
      */
     private static String readPackage(InputStream contentStream, int packageLength) throws IOException {
         // The static buffer only supplies the chunk size; each call reads into its own array.
         // Example: a length of 600 is read as 256, 256 and then 88 bytes.
         ByteArrayOutputStream output = new ByteArrayOutputStream();
         byte[] byteBuffer = new byte[SubscribeRunnable.byteBuffer.length];
         int totalSize = 0;
         while (totalSize < packageLength) {
             int expectSize = packageLength - totalSize;
             if(expectSize > byteBuffer.length){
                 expectSize = byteBuffer.length;
             }
             int thisSize = contentStream.read(byteBuffer, 0, expectSize);
             // At end of stream the bytes gathered so far are still decoded, so a short body
             // yields a shorter string.
             if(thisSize < 0){
                 // end of stream
                 break;
             }
             totalSize += thisSize;
             output.write(byteBuffer, 0, thisSize);
         }
         // Decoding happens once, after all chunks are collected, so a multi-byte UTF-8 character
         // split across chunks still decodes correctly.
         return output.toString("UTF-8");
     }

     /**
      * 订阅成功，开始处理返回的数据流
      */
     void handleSubscribeSuccessResult(HttpEntity entity) {
         // Set before reading so the loop runs; executeUnsubscribe or any catch below clears it to
         // end the loop.
         setAvailable(true);
         // Kept so that unsubscribleTask can consume the entity.
         mHttpEntity = entity;
         try {
             mContentStream = entity.getContent();
             if(null != mContentStream) {
                 int flag;
                 while (isAvailable()) {
                     // 读取流，构建消息
                     Logger.i("Wait for next message--->>");
                     // Each message starts with one flag byte; this read blocks until the server
                     // sends one.
                     flag = mContentStream.read();
                     Logger.i("Get a message with flag:" + flag + ", mContentStream: " + mContentStream);
                     // -1 means the server ended the stream. The task unsubscribes without
                     // notifying and then reports onServerCloseStream.
                     if (flag == -1) {
                         Logger.i("服务器端未返回任何内容，将退出当前消息的订阅 "
                                 + " accountsFolderModelsList: " + getSubscribeFolders());
                         executeUnsubscribe(false);
                         mObserver.onServerCloseStream(this.accountsFolderModelsList);
                         return;
                     }

                     // 低4位为返回码，高4位为消息类型
                     int returnCode = flag & 0xf;
                     // Example: flag 0xA0 gives type 10 (BIZ_MSG_PUSH) with code 0; flag 0x12
                     // gives type 1 (CONNECT_ACK) with code 2 (INVALID_TOKEN).
                     int messageType = (flag >> 4) & 0xf;
                     Logger.i("messageType:" + messageType + ", returnCode: " + returnCode);
                     String dataString = "";
                     int contentLength = 0;
                     switch (messageType) {
                         case MessageType.CONNECT_ACK:
                             Logger.i("subscribe connection ack returnCode:-->>" + returnCode);
                             /**
                              * 连接的状态码
                              */
                             switch (returnCode) {
                                 case ConnectAck.CONNECT_ACK_OK:
                                     // Only the first OK ack calls onConnectionEstablished; later
                                     // OK acks on the same stream are ignored.
                                     if (!hasEstablished) {
                                         hasEstablished = true;
                                         mObserver.onConnectionEstablished(accountsFolderModelsList);
                                     }
                                     break;
                                 // INVALID_TOKEN and every other non-OK code end reading after one
                                 // callback; the stream is not closed here.
                                 case ConnectAck.CONNECT_ACK_INVALID_TOKEN:
                                     mObserver.onTokenInvalid(accountsFolderModelsList);
                                     return;
                                 // Example: flag 0x13 gives code 3, reported as a Service
                                 // exception whose message includes 3; code 1 takes the same path.
                                 default:
                                     AlimeiPushException pe = new AlimeiPushException(ExceptionType.Service, returnCode, "推送服务出错，connection ack返回值为:" + returnCode);
                                     mObserver.onException(accountsFolderModelsList, pe);
                                     return;

                             }
                             break;
                         case MessageType.CONNECTION_KNOCK_OUT:

                             // Knock-out and timeout only notify the observer, and the loop goes
                             // on reading.
                             mObserver.onConnectionKnockedOut(getSubscribeFolders());
                             break;
                         case MessageType.CONNECTION_TIMEOUT:
                             mObserver.onConnectionTimeout(getSubscribeFolders());
                             break;
                         case MessageType.HEART_BEAT:
                         case MessageType.BIZ_MSG_PUSH:

                             // 读取数据部分
                             contentLength = readPackageLength(mContentStream);
                             // A length of 0, or -1 at end of stream, skips the body and leaves
                             // dataString empty.
                             if (contentLength > 0) {
                                 try {
                                     // A failed read ends the loop as a stream error.
                                     dataString = readPackage(mContentStream, contentLength);
                                  } catch (Throwable e) {
                                     // Any Throwable from the read, not only I/O errors, takes the
                                     // IOException handler below.
                                     throw new IOException(e);
                                 }
                             }
                             if (messageType == MessageType.HEART_BEAT) {
                                 // An empty or non-numeric heartbeat body leaves the interval at
                                 // 0.
                                 long hbInterval = 0;
                                 try {
                                     hbInterval = Long.parseLong(dataString);
                                 } catch (Throwable e) {
                                 }
                                 mObserver.onHeartBeat(getSubscribeFolders(), hbInterval);
                             } else {
                                 mObserver.onReceiveMessage(getSubscribeFolders(), dataString);
                             }
                             break;
                         default:
                             // Unknown types are only logged, and the next byte read is treated as
                             // a new flag.
                             Logger.i("handleResult--->>unknown messageType:" + messageType + ", returnCode: " + returnCode);
                             break;
                     }
                 }
            }
         } catch (IllegalStateException e) {
             // HttpEntity.getContent can throw IllegalStateException. After unsubscription this is
             // only logged; otherwise it is reported with the Other category.
             if (hasUnsubscribe) {
                 Logger.e(TAG, e);
             } else {
                 mObserver.onException(getSubscribeFolders(), new AlimeiPushException(ExceptionType.Other, e));
             }
             setAvailable(false);
         } catch (IOException e) {
             /**
              * 读取信息流出错时，根据客户端主动终止的状态位判定：
              * 1、已主动停止订阅或流已释放，只记录日志；
              * 2、否则向客户端上报出错信息，等待客户重新发起订阅。
              */
             setAvailable(false);
             if (hasUnsubscribe || mContentStream == null) {
                 Logger.e(TAG, e);
             } else {
                 mObserver.onHoldStreamException(getSubscribeFolders(), new AlimeiPushException(ExceptionType.HoldStreamIOException, e));
             }
         } catch (Exception e) {
             // Any other exception follows the same rule as I/O errors and is reported with the
             // HoldStreamIOException category.
             setAvailable(false);
             if (hasUnsubscribe || mContentStream == null) {
                 Logger.e(TAG, e);
             } else {
                 mObserver.onHoldStreamException(getSubscribeFolders(), new AlimeiPushException(ExceptionType.HoldStreamIOException, e));
             }
         }
     }

     @Override
     public void run() {
         // Copied to locals because stopSubscribe may set the fields to null while the request is
         // running.
         HttpClient myClient = mHttpClient;
         HttpPost httpPost = mHttpPost;
         // Does nothing, and makes no callback, once the task is unsubscribed or stopSubscribe has
         // cleared the client or request.
         if (!hasUnsubscribe && null != myClient && null != httpPost) {
             HttpResponse response = null;
             AlimeiPushException sme = null;
             // Stays true until the request fails or handleSubscribeSuccessResult returns, so it
             // covers the whole reading phase.
             subscribing = true;
             try {
                 if (httpPost.isAborted()) {
                     subscribing = false;
                     return;
                 }
                 // 发起请求订阅
                 response = myClient.execute(httpPost);
             } catch (ClientProtocolException e) {
                 // ClientProtocolException is caught before IOException because it is a subclass
                 // of it; any other Throwable is also classed as Protocol.
                 sme = new AlimeiPushException(ExceptionType.Protocol, e);
             } catch (IOException e) {
                 sme = new AlimeiPushException(ExceptionType.Network, e);
             } catch (Throwable e) {
                 sme = new AlimeiPushException(ExceptionType.Protocol, e);
             }
             if (null != sme) {
                 subscribing = false;
                 handleException(accountsFolderModelsList, sme);
                 return;
             }

             if (null == response) {
                 subscribing = false;
                 handleException(accountsFolderModelsList, new AlimeiPushException(ExceptionType.Service, -1, "No response from remote service!!"));
                 return;
             }

             StatusLine statusLine = response.getStatusLine();
             int statusCode = statusLine.getStatusCode();
             Logger.i(String.format(" %s subscribe statusCode--->>>%s", TAG, statusCode));
             // Only 200 starts reading. Any other status becomes a Service exception with the
             // status code and reason phrase, for example 503 with its phrase.
             if (statusCode == HttpStatus.SC_OK) {
                 HttpEntity entity = response.getEntity();
                 handleSubscribeSuccessResult(entity);
             } else {

                 handleException(accountsFolderModelsList, new AlimeiPushException(ExceptionType.Service, statusCode, statusLine.getReasonPhrase()));
             }
             subscribing = false;
         }
     }

     /**
      * Writes the flag under this object's monitor; setting it to false ends the read loop at its
      * next check.
      */
     synchronized void setAvailable(boolean available) {
         this.available = available;
     }

     /**
      * Returns at once on a second call or after the server closed the stream, because both have
      * already set hasUnsubscribe. Clearing the client and request also makes a run that has not
      * started yet do nothing.
      */
     public void stopSubscribe(){
         if (hasUnsubscribe) {
             return;
         }

         executeUnsubscribe(false);
         mHttpClient = null;
         mHttpPost = null;

     }

     /**
      * Routes failures from the request phase to onException together with the given folders.
      */
     private void handleException(Map<String ,List<SubscribeFolder>> accountsFolderModelsList, AlimeiPushException ex) {
         mObserver.onException(accountsFolderModelsList, ex);
     }

     /**
      * 读取变长编码的包长度：每字节低7位为数值，最高位表示是否还有后续字节
      */
     private static int readPackageLength(InputStream contentStream) throws IOException {
         if (null != contentStream) {
             int resultSize = 0;
             int tempSize = 0;
             int factor = 1;
             try {
                 for (;;) {
                     tempSize = contentStream.read();
                     if (tempSize == -1) {
                         // end of stream
                         return -1;
                     }
                     // Example: the bytes 0x96 0x01 give 0x16 + 1 * 128 = 150, and the single byte
                     // 0x05 gives 5.
                     resultSize += (tempSize & 0x7f) * factor;
                     factor *= 0x80;

                     // A clear high bit marks the last length byte.
                     if ((tempSize & 0x80) <= 0) {
                         return resultSize;
                     }
                 }
             } catch (Throwable e) {
                 // Any read error yields 0, which the caller treats as an empty body.
                 return 0;
             }
         }
         // A null stream yields -1, which the caller also treats as no body.
         return -1;
     }

    public Map<String ,List<SubscribeFolder>> getSubscribeFolders() {
        return this.accountsFolderModelsList;
    }

    /**
     * True from the start of reading until unsubscription or a stream error clears it.
     */
    public boolean isAvailable() {
        return available;
    }

    /**
     * True while the request is in flight or its response is being read.
     */
    public boolean isSubscribing() {
        return this.subscribing;
    }


}
