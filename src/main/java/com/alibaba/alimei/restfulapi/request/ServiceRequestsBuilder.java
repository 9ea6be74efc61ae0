/*
 * Builds the form name/value pairs sent with the REST calls: either a plain pair list for the
 * login and api location calls, or an anonymous ServiceRequest whose buildRequestNameValuePairs
 * assembles the list anew on every call. Most request builders set the access token on the request
 * and read it back through getAccessToken while building. The three dentry builders instead
 * capture the token argument and send it as a "token" pair without setting it on the request. The
 * thinner builders delegate to buildGeneralDataServiceRequest, buildSpaceGeneralRequest or the
 * private varargs helper buildPairsRequest. getRequestResultReference returns null except for the
 * three-argument data builder, which returns the reference it was given.
 */
package com.alibaba.alimei.restfulapi.request;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ServiceRequestsBuilder {

    /**
     * Sent as appver by buildLoginNameValuePairs when the caller's version is null or empty.
     */
    public static final String DEFAULT_VERSION = "1";

    public static final String PARAM_APP_KEY = "appkey";
    public static final String PARAM_APP_VERSION = "appver";
    public static final String PARAM_DATA = "data";
    public static final String PARAM_CONTENT = "content";
    public static final String PARAM_APPNAME = "appname";
    public static final String PARAM_ACCESSTOKEN = "accesstoken";
    public static final String PARAM_TYPE_OS_VERSION = "os";
    public static final String PARAM_TYPE_DEVICE_MODEL = "deviceModel";
    public static final String PARAM_FILE_LOG = "logFile";
    public static final String PARAM_ATTACHMENT = "attachment";
    public static final String PARAM_AVATAR = "avatar";
    public static final String PARAM_APPVERSION = "appVersion";

    /**
     * The data is null, so the general data builder leaves it out and the request carries only the
     * accesstoken pair.
     */
    public static ServiceRequest buildAccessTokenServiceRequest(String token) {
        return buildGeneralDataServiceRequest(token, null);
    }

    public static final ArrayList<NameValuePair> buildLoginNameValuePairs(String appName, String appKey, String appVersion, String authType, String loginRequest) {
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);

        nameValuePairs.add(new BasicNameValuePair(PARAM_APPNAME, appName));
        nameValuePairs.add(new BasicNameValuePair(PARAM_APP_KEY, appKey));
        // Only a null auth type is dropped; an empty string is still sent as authtype with an
        // empty value.
        if (authType != null) {
            nameValuePairs.add(new BasicNameValuePair("authtype", authType));
        }
        // TextUtils.isEmpty is true for both null and "", so either becomes "1"; for example
        // appVersion "" is sent as appver=1.
        if (TextUtils.isEmpty(appVersion)) {
            appVersion = DEFAULT_VERSION;
        }
        // The resulting order is appname, appkey, optional authtype, appver, data; for example
        // ("mail", "k", "2.0", null, json) gives appname=mail, appkey=k, appver=2.0, data=json.
        nameValuePairs.add(new BasicNameValuePair(PARAM_APP_VERSION, appVersion));
        nameValuePairs.add(new BasicNameValuePair(PARAM_DATA, loginRequest));
        return nameValuePairs;
    }

    /**
     * The pairs of the api location calls: appname, appkey, appver and data, without an auth type.
     */
    public static ArrayList<NameValuePair> buildApiLocationNameValuePairs(String appName, String appKey,
                                                                          String appVersion, String data) {
        // Because this delegates to the login builder, the empty-version default of "1" applies
        // here too.
        return buildLoginNameValuePairs(appName, appKey, appVersion, null, data);
    }

    /**
     * A request of plain form parameters, with the access token first when there is one.
     */
    public static ServiceRequest buildGeneralServiceRequest(final String accessToken, final Map<String, String> params) {
        ServiceRequest request = new ServiceRequest() {
            @Override
            public List<NameValuePair> buildRequestNameValuePairs() {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // The token comes from the request at build time, not from the accessToken
                // argument, so a token set on the request later replaces it; a null token is left
                // out here, whereas the data builder always adds the pair.
                if (getAccessToken() != null) {
                    nameValuePairs.add(new BasicNameValuePair(PARAM_ACCESSTOKEN, getAccessToken()));
                }
                if (params != null) {
                    // Pairs follow the map's own iteration order: a HashMap gives no fixed order,
                    // while a LinkedHashMap keeps insertion order.
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                    }
                }
                return nameValuePairs;
            }

            @Override
            public Object getRequestResultReference() {
                return null;
            }
        };
        request.setAccessToken(accessToken);
        return request;
    }

    /**
     * A JSON object with the single key syncKey, filled by String.format.
     */
    private static final String SYNCKEY_DATA_FORMAT = "{\"syncKey\":\"%s\"}";

    public static ServiceRequest buildSyncFolderRequest(final String accessToken, String synckey) {
        // For example synckey "42" gives {"syncKey":"42"}; a null synckey is printed by
        // String.format as the text null inside the quotes.
        String data = String.format(SYNCKEY_DATA_FORMAT, synckey);
        return buildGeneralDataServiceRequest(accessToken, data);
    }

    public static ServiceRequest buildGeneralDataServiceRequest(final String accessToken,
                                                                final String data) {
        // The two-argument form passes a null reference, so getRequestResultReference of its
        // request returns null.
        return buildGeneralDataServiceRequest(accessToken, data, null);
    }

    public static ServiceRequest buildGeneralDataServiceRequest(final String accessToken,
                                                                final String data,
                                                                final Object reference) {
        // The pairs are rebuilt on every call from the request's current token (a refreshed token
        // set on the request is sent by its redo), and data is omitted when null.
        ServiceRequest request = new ServiceRequest() {
            @Override
            public List<NameValuePair> buildRequestNameValuePairs() {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // Unlike the plain-parameter builder, the accesstoken pair is always added, with a
                // null value when no token is set.
                nameValuePairs.add(new BasicNameValuePair(PARAM_ACCESSTOKEN, getAccessToken()));
                if (data != null) {
                    nameValuePairs.add(new BasicNameValuePair(PARAM_DATA, data));
                }
                return nameValuePairs;
            }

            @Override
            public Object getRequestResultReference() {
                // Returns the object passed as reference to the three-argument builder, unchanged.
                return reference;
            }
        };
        // Setting the token here is what the first build reads through getAccessToken.
        request.setAccessToken(accessToken);
        return request;
    }

    /**
     * The general request of a POST: the same access token and data pairs.
     */
    public static ServiceRequest buildGeneralDataServicePostRequest(final String accessToken, final String data) {
        // Nothing here differs from a non-POST call; the returned request is the same as
        // buildGeneralDataServiceRequest(accessToken, data).
        return buildGeneralDataServiceRequest(accessToken, data);
    }

    /**
     * A beebox request: the access token and the beebox data, as a general data request.
     */
    public static ServiceRequest buildBeeboxRequest(final String accessToken, final String data) {
        return buildGeneralDataServiceRequest(accessToken, data);
    }

    /**
     * A share info request: the access token and the JSON of the data source and object ids, as a general data request.
     */
    public static ServiceRequest buildShareValuePairs(final String accessToken, final String dsIdAndObjIdsJson) {
        return buildGeneralDataServiceRequest(accessToken, dsIdAndObjIdsJson);
    }

    private static final String PARAM_SPACE_DS_ID = "dsId";

    /**
     * A space request: the general pairs plus the id of the space (dsId) it is made in.
     */
    public static ServiceRequest buildSpaceGeneralRequest(final String accessToken, final String dsId,
                                                          final String data) {
        ServiceRequest request = new ServiceRequest() {
            @Override
            public List<NameValuePair> buildRequestNameValuePairs() {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair(PARAM_ACCESSTOKEN, getAccessToken()));
                // dsId is always sent, even when null, while data is added only when it is not
                // null.
                nameValuePairs.add(new BasicNameValuePair(PARAM_SPACE_DS_ID, dsId));
                if (data != null) {
                    nameValuePairs.add(new BasicNameValuePair(PARAM_DATA, data));
                }
                return nameValuePairs;
            }

            @Override
            public Object getRequestResultReference() {
                return null;
            }
        };
        request.setAccessToken(accessToken);
        return request;
    }

    public static ServiceRequest buildSpaceGeneralPostRequest(final String accessToken, final String dsId,
                                                              final String data) {
        // Returns exactly the request of buildSpaceGeneralRequest with the same arguments.
        return buildSpaceGeneralRequest(accessToken, dsId, data);
    }

    public static ServiceRequest buildAvatarDownloadRequest(final String accessToken,
                                                            final String data,
                                                            final String eTag) {
        ServiceRequest innerRequest = buildGeneralDataServiceRequest(accessToken, data);
        // The wrapper is built only for a non-empty eTag; a null or "" eTag returns the plain data
        // request.
        if (!TextUtils.isEmpty(eTag)) {
            final ServiceRequest baseRequest = innerRequest;
            ServiceRequest etagRequest = new ServiceRequest() {
                @Override
                public List<NameValuePair> buildRequestNameValuePairs() {
                    // The inner request reads its own token, so the wrapper's current token is
                    // copied into it first; without this a token set later on the wrapper would
                    // not reach the accesstoken pair.
                    baseRequest.setAccessToken(getAccessToken());
                    List<NameValuePair> nameValuePairs = baseRequest.buildRequestNameValuePairs();
                    // Appended after the inner pairs, giving accesstoken, data (when not null),
                    // If-None-Match; the inner builder returns a fresh ArrayList on each call, so
                    // this add does not pile up across builds.
                    nameValuePairs.add(new BasicNameValuePair("If-None-Match", eTag));
                    return nameValuePairs;
                }

                @Override
                public Object getRequestResultReference() {
                    // Both the wrapper and the inner request have a null reference.
                    return null;
                }
            };
            etagRequest.setAccessToken(accessToken);
            innerRequest = etagRequest;
        }
        return innerRequest;
    }

    private static final String PARAM_DENTRY_BIZ_TYPE = "biztype";
    private static final String PARAM_DENTRY_BIZ_ID = "bizid";
    private static final String PARAM_DENTRY_RANGE = "range";
    private static final String PARAM_DENTRY_OBJECT_ID = "objectid";

    public static ServiceRequest buildDentryDownloadRequest(final String accessToken,
                                                            final String bizType,
                                                            final String bizid,
                                                            final String objectId,
                                                            final long range) {

        // No setAccessToken is made on this request; the captured accessToken argument is written
        // directly as the token pair, so a token set on the request later is not sent.
        return new ServiceRequest() {

            @Override
            public List<NameValuePair> buildRequestNameValuePairs() {
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair(PARAM_DENTRY_TOKEN, accessToken));
                nameValuePairs.add(new BasicNameValuePair(PARAM_DENTRY_BIZ_ID, bizid));
                nameValuePairs.add(new BasicNameValuePair(PARAM_DENTRY_BIZ_TYPE, bizType));
                nameValuePairs.add(new BasicNameValuePair(PARAM_DENTRY_OBJECT_ID, objectId));
                // The range is always sent, 0 included, as a decimal string.
                nameValuePairs.add(new BasicNameValuePair(PARAM_DENTRY_RANGE, Long.toString(range)));
                return nameValuePairs;
            }

            @Override
            public Object getRequestResultReference() {
                return null;
            }

        };
    }

    private static final String PARAM_DENTRY_SIZE = "size";

    /**
     * 通过文件的token以及大小，获取dentry上传文件的uploadId
     *
     * @param accessToken 访问时所携带的token（获取dentry的token）
     * @param fileSize    文件大小
     * @return 通过文件的token以及大小，获取dentry上传文件的uploadId的ServiceRequest
     */
    public static ServiceRequest buildDentryUploadIdRequest(final String accessToken,
                                                            final long fileSize) {

        // Like the download request, the captured token is sent as the token pair and nothing is
        // set on the request itself.
        return new ServiceRequest() {

            @Override
            public List<NameValuePair> buildRequestNameValuePairs() {
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair(PARAM_DENTRY_TOKEN, accessToken));
                // The size goes out as a decimal string, for example 1048576 bytes as "1048576".
                nameValuePairs.add(new BasicNameValuePair(PARAM_DENTRY_SIZE, Long.toString(fileSize)));
                return nameValuePairs;
            }

            @Override
            public Object getRequestResultReference() {
                return null;
            }

        };
    }

    /**
     * A static final String constant, so the methods above may use it before its declaration.
     */
    private static final String PARAM_DENTRY_TOKEN = "token";

    private static final String PARAM_DENTRY_RANGE_END = "rangeEnd";
    private static final String PARAM_DENTRY_RANGE_START = "rangeStart";
    private static final String PARAM_DENTRY_UPLOAD_ID = "uploadid";

    public static ServiceRequest buildDentryUploadRequest(final String accessToken,
                                                          final long rangeStart,
                                                          final long rangeEnd,
                                                          final String uploadId) {

        return new ServiceRequest() {

            @Override
            public List<NameValuePair> buildRequestNameValuePairs() {
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair(PARAM_DENTRY_TOKEN, accessToken));

                // A zero or negative start is left out: a chunk from 0 to 1023 sends token,
                // rangeEnd=1023 and uploadid, while a chunk from 1024 to 2047 sends both range
                // pairs.
                if (rangeStart > 0) {
                    nameValuePairs.add(new BasicNameValuePair(PARAM_DENTRY_RANGE_START, Long.toString(rangeStart)));
                }

                if (rangeEnd > 0) {
                    nameValuePairs.add(new BasicNameValuePair(PARAM_DENTRY_RANGE_END, Long.toString(rangeEnd)));
                }

                // The upload id is always the last pair, even when null.
                nameValuePairs.add(new BasicNameValuePair(PARAM_DENTRY_UPLOAD_ID, uploadId));

                return nameValuePairs;
            }

            @Override
            public Object getRequestResultReference() {
                return null;
            }

        };
    }

    /**
     * A request made of the given name/value pairs (name, value, name, value, ...); pairs whose
     * value is null are left out.
     */
    private static ServiceRequest buildPairsRequest(final String accessToken, final String... namesAndValues) {
        ServiceRequest request = new ServiceRequest() {
            @Override
            public List<NameValuePair> buildRequestNameValuePairs() {
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // Walks the array two items at a time, and i + 1 < length drops a trailing name
                // that has no value; ("a", "1", "b", null, "c") yields only a=1.
                for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
                    // Only values are checked; a pair whose value is null is skipped, but a null
                    // name with a value is kept.
                    if (namesAndValues[i + 1] != null) {
                        nameValuePairs.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
                    }
                }
                return nameValuePairs;
            }

            @Override
            public Object getRequestResultReference() {
                return null;
            }
        };
        // The token set here is only what getAccessToken returns; the token pairs that callers put
        // in namesAndValues are strings fixed at build time.
        request.setAccessToken(accessToken);
        return request;
    }

    /** One chunk (offset, length) of a space upload whose whole size is totalLength. */
    public static ServiceRequest buildOpenfileUploadChunkRequest(String accessToken, String dsId, long offset,
                                                                 long length, String uploadId, String fileName,
                                                                 long totalLength) {
        // Pairs go out as token, dsId, offset, length, uploadid, filename, size; for example
        // offset 0, length 524288 and totalLength 1048576 is the first half of a 1 MiB file.
        return buildPairsRequest(accessToken, PARAM_DENTRY_TOKEN, accessToken, PARAM_SPACE_DS_ID, dsId,
                "offset", Long.toString(offset), "length", Long.toString(length), PARAM_DENTRY_UPLOAD_ID, uploadId,
                "filename", fileName, PARAM_DENTRY_SIZE, Long.toString(totalLength));
    }

    /** length bytes from offset of the space file objId (version versionId). */
    public static ServiceRequest buildSpaceFileDownloadRequest(String dsId, String accessToken, String objId,
                                                               long offset, long length, String versionId,
                                                               String fileName) {
        // A null versionId or fileName is dropped by buildPairsRequest, so those pairs are
        // optional here.
        return buildPairsRequest(accessToken, PARAM_DENTRY_TOKEN, accessToken, PARAM_SPACE_DS_ID, dsId,
                PARAM_DENTRY_OBJECT_ID, objId, "offset", Long.toString(offset), "length", Long.toString(length),
                "versionid", versionId, "filename", fileName);
    }

    /** The preview address of the file objId of bizType. */
    public static ServiceRequest buildSpacePreviewRequest(String accessToken, String bizType, String type,
                                                          String objId, String panUrl) {
        // This one sends the token under accesstoken instead of token, and any null among type,
        // objId or panUrl is left out.
        return buildPairsRequest(accessToken, PARAM_ACCESSTOKEN, accessToken, PARAM_DENTRY_BIZ_TYPE, bizType,
                "type", type, PARAM_DENTRY_OBJECT_ID, objId, "panurl", panUrl);
    }

    /** Asks for the upload id of a space file of fileSize bytes. */
    public static ServiceRequest buildOpenfirePrecreateRequest(String accessToken, String dsId, long fileSize,
                                                               String fileName) {
        // Sends the same names as the chunk request except offset, length and uploadid.
        return buildPairsRequest(accessToken, PARAM_DENTRY_TOKEN, accessToken, PARAM_SPACE_DS_ID, dsId,
                PARAM_DENTRY_SIZE, Long.toString(fileSize), "filename", fileName);
    }

    /** Asks for the upload id of an open file of fileSize bytes of appOuterId. */
    public static ServiceRequest buildOpenfilePrecreateRequest(String accessToken, String mimeType, long fileSize,
                                                               String appOuterId) {
        // A null mimeType or appOuterId drops that pair; the size is always present.
        return buildPairsRequest(accessToken, PARAM_DENTRY_TOKEN, accessToken, PARAM_DENTRY_SIZE, Long.toString(fileSize),
                "mimetype", mimeType, "appouterid", appOuterId);
    }

    /** Bytes offset to offset + length - 1 of the open file uploadId of appOuterId. */
    public static ServiceRequest buildOpenfileUploadRequest(String accessToken, long offset, long length,
                                                            String uploadId, String fileName, String appOuterId) {
        // For example offset 1024 and length 512 cover bytes 1024 to 1535 of the upload.
        return buildPairsRequest(accessToken, PARAM_DENTRY_TOKEN, accessToken, "offset", Long.toString(offset),
                "length", Long.toString(length), PARAM_DENTRY_UPLOAD_ID, uploadId, "filename", fileName,
                "appouterid", appOuterId);
    }

    /** The download of the open file objId of appOuterId, read as mimeType. */
    public static ServiceRequest buildOpenfileDownloadRequest(String accessToken, String mimeType, String objId,
                                                              String appOuterId) {
        // The token pair carries the captured argument, and a null objId, mimeType or appOuterId
        // leaves that pair out.
        return buildPairsRequest(accessToken, PARAM_DENTRY_TOKEN, accessToken, PARAM_DENTRY_OBJECT_ID, objId,
                "mimetype", mimeType, "appouterid", appOuterId);
    }

}
