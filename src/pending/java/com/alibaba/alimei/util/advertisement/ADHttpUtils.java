/*
 * Two static network helpers. fetchAdvertisement sends a GET for the system advertisement method
 * with the default account's name and access token and an empty JSON parameter, parses the reply
 * with AdvertisementParser, and returns the ticket from doGet. downloadFile copies a URL's body
 * into a local file on a low-priority pool thread and reports only failures.
 */
package com.alibaba.alimei.util.advertisement;

import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.request.ServiceRequestsBuilder;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket;
import com.alibaba.alimei.restfulapi.service.impl.InternalServiceImpl;
import com.alibaba.alimei.restfulapi.spi.OpenApiMethods;
import com.alibaba.alimei.restfulapi.spi.http.ServiceClientProxy;
import com.alibaba.alimei.restfulapi.support.GsonTools;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.threadpool.ThreadPoolManager;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class ADHttpUtils {

    /**
     * Receives the exception from a failed download; a successful download triggers no callback.
     */
    public interface DownloadCallback {

        void onFailure(Exception ex);

    }

    public static RpcServiceTicket fetchAdvertisement(RpcCallback<AdvertisementInfo> callback) {
        AlimeiResfulApi.getConfiguration();

        Map<String, Object> apiParams = new HashMap<String, Object>();
        // An empty HashMap serializes to "{}" with Gson, so the request carries an empty JSON
        // object as its data parameter.
        String jsonDataParam = GsonTools.getGsonInstance().toJson(apiParams);

        InternalServiceImpl internalService = (InternalServiceImpl) AlimeiResfulApi.getInternalService(false);
        ServiceClientProxy clientProxy = new ServiceClientProxy(
                AlimeiSdk.getAccountApi().getDefaultAccountName(),
                internalService.isAsynchronousService(),
                OpenApiMethods.METHOD_SYSTEM_AD,
                false
        );

        // Set before doGet so the request made there uses this parser for its response.
        clientProxy.setHttpResponseParser(AdvertisementParser.INSTANCE);

        return clientProxy.doGet(
                ServiceRequestsBuilder.buildGeneralDataServiceRequest(
                        AlimeiSdk.getAccountApi().getDefaultAccessToken(),
                        jsonDataParam
                ),
                callback
        );
    }

    /**
     * Returns at once; the whole transfer runs on the LOW priority executor, so the file stays
     * incomplete until that task ends.
     */
    public static void downloadFile(final String filePath, final String url, final DownloadCallback callback) {
        ThreadPoolManager.getExecutor(ThreadPriority.LOW)
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        File file = new File(filePath);
                        // An existing file is deleted before the transfer starts; if the
                        // connection then fails, the path is left without a file.
                        if (file.exists()) {
                            file.delete();
                        }
                        try {
                            URL u = new URL(url);
                            URLConnection connection = u.openConnection();
                            connection.getContentLength();
                            InputStream input = connection.getInputStream();
                            try {
                                // Copies in 1024-byte chunks until read returns -1 at end of
                                // stream, writing only the count actually read each time.
                                byte[] data = new byte[1024];
                                int count;
                                OutputStream output = new FileOutputStream(file);
                                try {
                                    while ((count = input.read(data)) != -1) {
                                        output.write(data, 0, count);
                                    }
                                } finally {
                                    // The nested finally blocks close the output before the input,
                                    // and close both even when reading or writing throws.
                                    output.close();
                                }
                            } finally {
                                input.close();
                            }

                        } catch (Exception ex) {
                            // Any exception, such as a malformed URL or an I/O error, reaches
                            // onFailure on the pool thread.
                            callback.onFailure(ex);
                        }
                    }
                });
    }

}
