/*
 * Turns a ServiceRequest and an OpenApiMethods entry into an Apache HttpGet or HttpPost for an
 * account. The GET, multipart, attachment and file builders start the URL with
 * HttpRequestBuilderHelper.handleHostPrefix, take the request's name/value pairs, then call
 * addNameAndVer and sign before placing the pairs in the query string or in multipart parts. The
 * plain and feedback posts hand the whole job to the helper instead. The attachment and chunked
 * file posts wrap their entity so an optional listener sees bytes as they are written.
 */
package com.alibaba.alimei.restfulapi.spi.http;

import com.alibaba.alimei.restfulapi.request.ServiceRequest;
import com.alibaba.alimei.restfulapi.spi.FileWrapper;
import com.alibaba.alimei.restfulapi.spi.HttpRequestBuilder;
import com.alibaba.alimei.restfulapi.spi.OpenApiMethods;
import com.alibaba.alimei.restfulapi.spi.http.content.PeekInputStreamBody;
import com.alibaba.alimei.restfulapi.spi.http.entity.MyMultipartEntity;
import com.alibaba.alimei.restfulapi.spi.http.entity.SimpleMultipartEntity;
import com.alibaba.alimei.restfulapi.spi.http.entity.listener.OnProgressListener;
import com.alibaba.alimei.restfulapi.support.ARFLogger;
import com.alibaba.alimei.restfulapi.support.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Http请求构造Builder，使用新的API
 *
 */
public class DefaultHttpRequestBuilder implements HttpRequestBuilder{
	
	/**
	 * Separators for the GET query string: ? before the first pair, & between pairs, = between
	 * name and value.
	 */
	public static final String MARK_A ="&";
    public static final String MARK_E ="=";
    public static final String MARK_Q ="?";
    public static final String MARK_S ="/";

    /**
     * Shared instance; the class keeps no instance fields, so one builder serves every call.
     */
    public static DefaultHttpRequestBuilder DefaultBuilder = new DefaultHttpRequestBuilder();
	
	private DefaultHttpRequestBuilder(){
		
	}

	@Override
	public HttpGet buildHttpGet(String accountName, HttpClientFactory httpClientFactory, OpenApiMethods mOpenApiMethods, ServiceRequest request) throws UnsupportedEncodingException {
		
		StringBuilder builder = new StringBuilder();
		HttpRequestBuilderHelper.handleHostPrefix(accountName, httpClientFactory, builder, mOpenApiMethods);
		

		List<NameValuePair> list = request.buildRequestNameValuePairs();
		
		//新的API，需要所有的GET和POST都加上，是否可以统一到 httpClientFactory 里面
		HttpRequestBuilderHelper.addNameAndVer(accountName, list);
		// sign runs after addNameAndVer, so it sees the list with those additions in it.
		HttpRequestBuilderHelper.sign(accountName, list);
		
		// A null or empty list gives a URL with no ?, just the host prefix and path. Example:
		// pairs a=1 and b="x y" give ?a=1&b=x+y, since URLEncoder encodes a space as +.
		if (list != null && list.size() > 0){
            builder.append(MARK_Q);
            int len = list.size();
            for(int i =0 ;i < len ; ++i){
                if (i != 0){
                    builder.append(MARK_A);
                }
                NameValuePair pair = list.get(i);
                builder.append(pair.getName());
                builder.append(MARK_E);
                // A null value still writes its name and =, e.g. token= with nothing after it.
                if(pair.getValue() != null) {
                    // Only values are encoded; names are appended as they are.
                    builder.append(URLEncoder.encode(pair.getValue(), Settings.getDefaultCharset()));
                }
            }
		}

        String url = builder.toString();

        // The level is checked first, so the decode and string join happen only when verbose
        // logging is on.
        if (ARFLogger.sLoggerLevel >= 4) {
            ARFLogger.v("buildHttpGet 请求地址（包括参数，未编码） --->> " + URLDecoder.decode(url, Settings.getDefaultCharset()));
        }
		return new HttpGet(url);
	}

	@Override
	public HttpPost buildHttpPost(String accountName, HttpClientFactory httpClientFactory, OpenApiMethods mOpenApiMethods, ServiceRequest request) throws UnsupportedEncodingException {
		// Unlike buildHttpGet, this method calls neither addNameAndVer nor sign itself; the list
		// goes to buildGeneralHttpPost as the request built it.
		List<NameValuePair> nvps = request.buildRequestNameValuePairs();
		return HttpRequestBuilderHelper.buildGeneralHttpPost(accountName, httpClientFactory, mOpenApiMethods, nvps);
	}

	@Override
	public HttpPost buildMultipartHttpPost(String accountName, HttpClientFactory httpClientFactory, OpenApiMethods mOpenApiMethods, ServiceRequest request, Map<String, FileWrapper> files) throws UnsupportedEncodingException, FileNotFoundException {
		StringBuilder builder = new StringBuilder();
		HttpRequestBuilderHelper.handleHostPrefix(accountName, httpClientFactory, builder, mOpenApiMethods);

		SimpleMultipartEntity entity = new SimpleMultipartEntity();
		// 添加带附件的所要传递的参数
		List<NameValuePair> list = request.buildRequestNameValuePairs();
		
		//新的API，需要所有的GET和POST都加上，是否可以统一到 httpClientFactory 里面
		HttpRequestBuilderHelper.addNameAndVer(accountName, list);
		HttpRequestBuilderHelper.sign(accountName, list);
		
		if (list != null) {
			for (NameValuePair pair : list) {
				entity.addPart(pair.getName(), pair.getValue());
			}
		}
		ARFLogger.v("buildMultipartHttpPost 跟随附件一起上传的参数信息--->> " + list);
		// 添加文件信息
		int fileIndex = 0;
		// lastIndex marks the final iteration position, and only the entry reached there gets true
		// as the last argument. With an empty map lastIndex is -1 and the loop body never runs,
		// leaving only parameter parts.
		int lastIndex = files.size() - 1;
		Set<Entry<String, FileWrapper>> entrys = files.entrySet();
		Iterator<Entry<String, FileWrapper>> iterator = entrys.iterator();
		while (iterator.hasNext()) {
			Entry<String, FileWrapper> entry = iterator.next();
            FileWrapper wrapper = entry.getValue();
			// An entry with a null inputStream adds no part but still advances fileIndex, so if it
			// is the last entry, no file part is added with true.
			if (wrapper.inputStream != null) {
				if (fileIndex == lastIndex) {
					// Without a contentType the overload lacking that argument is used.
					if (wrapper.contentType != null) {
                        entity.addPart(entry.getKey(), wrapper.getFileName(), wrapper.inputStream, wrapper.contentType, true);
                    } else {
                        entity.addPart(entry.getKey(), wrapper.getFileName(), wrapper.inputStream, true);
                    }
				} else {
                    if (wrapper.contentType != null) {
                        entity.addPart(entry.getKey(), wrapper.getFileName(), wrapper.inputStream, wrapper.contentType, false);
                    } else {
                        entity.addPart(entry.getKey(), wrapper.getFileName(), wrapper.inputStream, false);
                    }
				}
			}
			fileIndex++;
		}
		String url = builder.toString();
		ARFLogger.v("buildMultipartHttpPost host url--->> " + url);
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(entity);
		return httpPost;
	}

	/**
	 * The StringBody constructor used below is deprecated in HttpMime.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public HttpPost buildAttachmentHttpPost(String accountName, HttpClientFactory httpClientFactory,
			OpenApiMethods mOpenApiMethods, ServiceRequest request,
			Map<String, File> files, OnProgressListener listener) throws UnsupportedEncodingException,
			FileNotFoundException {
		StringBuilder builder = new StringBuilder();
		HttpRequestBuilderHelper.handleHostPrefix(accountName, httpClientFactory, builder, mOpenApiMethods);
		// Parts go into an entity that reports progress only when listener is not null.
		MyMultipartEntity entity = progressEntity(listener);
		// 添加带附件的所要传递的参数
		List<NameValuePair> list = request.buildRequestNameValuePairs();
		
		//新的API，需要所有的GET和POST都加上，是否可以统一到 httpClientFactory 里面
		HttpRequestBuilderHelper.addNameAndVer(accountName, list);
		HttpRequestBuilderHelper.sign(accountName, list);
		
		if (list != null) {
			// Values are passed to StringBody as they are, whereas buildFilePost swaps a null
			// value for an empty string.
			for (NameValuePair pair : list) {
				// Each parameter becomes a text part in Settings.getDefaultCharset(), the same
				// charset the GET query is encoded with.
				entity.addPart(pair.getName(), new StringBody(pair.getValue(), Charset.forName(Settings.getDefaultCharset())));
			}
		}
		// 添加文件信息
		Set<Entry<String, File>> entrys = files.entrySet();
		Iterator<Entry<String, File>> iterator = entrys.iterator();
		while (iterator.hasNext()) {
			Entry<String, File> entry = iterator.next();
			File file = entry.getValue();
			// Each File becomes a FileBody under its map key; no stream is opened in this method,
			// unlike buildFilePost, which opens one per file.
			entity.addPart(entry.getKey(), new FileBody(file));
		}
		String url = builder.toString();
		ARFLogger.v("buildAttachmentHttpPost host url--->> " + url);
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(entity);
		
		return httpPost;
	}

	@Override
	public HttpPost buildWebmailHttpPost(String accountName, HttpClientFactory httpClientFactory, OpenApiMethods mOpenApiMethods, ServiceRequest request) throws UnsupportedEncodingException {
		// A webmail call is a signed form post like any other; only its host differs.
		return buildHttpPost(accountName, httpClientFactory, mOpenApiMethods, request);
	}

	/**
	 * Like the attachment post, but each file part holds only the bytes from pos on, fileSize long.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public HttpPost buildFilePost(String accountName, HttpClientFactory httpClientFactory,
			OpenApiMethods mOpenApiMethods, ServiceRequest request, boolean append,
			Map<String, File> files, long pos, long fileSize, OnProgressListener listener)
			throws UnsupportedEncodingException, FileNotFoundException {
		StringBuilder builder = new StringBuilder();
		HttpRequestBuilderHelper.handleHostPrefix(accountName, httpClientFactory, builder, mOpenApiMethods);
		MyMultipartEntity entity = progressEntity(listener);
		List<NameValuePair> list = request.buildRequestNameValuePairs();
		HttpRequestBuilderHelper.addNameAndVer(accountName, list);
		HttpRequestBuilderHelper.sign(accountName, list);
		if (list != null) {
			for (NameValuePair pair : list) {
				// A null value becomes an empty text part here.
				entity.addPart(pair.getName(), new StringBody(pair.getValue() != null ? pair.getValue() : "",
						Charset.forName(Settings.getDefaultCharset())));
			}
		}
		// Tracks the streams opened so far, so a missing file closes the earlier ones before the
		// exception is rethrown. On success the streams stay open inside the entity's parts.
		List<FileInputStream> opened = new ArrayList<FileInputStream>();
		try {
			for (Entry<String, File> entry : files.entrySet()) {
				FileInputStream in = new FileInputStream(entry.getValue());
				opened.add(in);
				// Each part gets the range pos to pos + fileSize, e.g. pos 1048576 and fileSize
				// 524288 give 1048576 to 1572864. Every file in the map gets the same range.
				entity.addPart(entry.getKey(), new PeekInputStreamBody(in,
						"application/octet-stream", pos, pos + fileSize));
			}
		} catch (FileNotFoundException e) {
			for (FileInputStream in : opened) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
			throw e;
		}
		String url = builder.toString();
		ARFLogger.v("buildFilePost host url--->> " + url);
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(entity);
		return httpPost;
	}

	/**
	 * A multipart entity that tells the listener (when there is one) each write and the total so far.
	 */
	private static MyMultipartEntity progressEntity(final OnProgressListener listener) {
		// No listener: a plain entity with no wrapping.
		if (listener == null) {
			return new MyMultipartEntity();
		}
		return new MyMultipartEntity() {
			@Override
			public void writeTo(final OutputStream outstream) throws IOException {
				// The total is read once before writing and passed unchanged to each callback.
				final long total = getContentLength();
				super.writeTo(new FilterOutputStream(outstream) {
					private long uploaded = 0;

					@Override
					public void write(byte[] b, int off, int len) throws IOException {
						// Writing first and counting after means a failed write throws before
						// uploaded grows, so the listener only hears of bytes the stream took.
						// This override replaces FilterOutputStream's default loop, which would
						// send each byte through write(int) and call the listener once per byte;
						// write(byte[]) also arrives here. E.g. chunks of 4096 and 100 bytes with
						// a total of 4196 report (4096, 4096, 4196) then (100, 4196, 4196).
						out.write(b, off, len);
						uploaded += len;
						listener.onProgress(len, uploaded, total);
					}

					@Override
					public void write(int b) throws IOException {
						// Single-byte writes report a delta of 1.
						out.write(b);
						uploaded++;
						listener.onProgress(1, uploaded, total);
					}
				});
			}
		};
	}

	@Override
	public HttpPost buildFeedbackHttpPost(String accountName, HttpClientFactory httpClientFactory,
			OpenApiMethods mOpenApiMethods, ServiceRequest request,
			Map<String, FileWrapper> fileWrappers)
            throws UnsupportedEncodingException, FileNotFoundException {
		// The pairs and file wrappers go unchanged to HttpRequestBuilderHelper.buildHttpPost; no
		// addNameAndVer or sign call happens in this method.
		List<NameValuePair> nvps = request.buildRequestNameValuePairs();
		return HttpRequestBuilderHelper.buildHttpPost(accountName, httpClientFactory, mOpenApiMethods, nvps, fileWrappers);
	}

}
