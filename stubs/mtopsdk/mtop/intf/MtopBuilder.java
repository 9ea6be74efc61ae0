/*
 * Stand-in for the mtop gateway SDK (a vendor SDK with no public artifact): one gateway call.
 * There is no gateway here, so a call answers with the SDK's network-error code.
 */
package mtopsdk.mtop.intf;

import mtopsdk.mtop.domain.JsonTypeEnum;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;
import request.ResponseDataMarker;

public class MtopBuilder {
    private final ResponseDataMarker request;
    private final String ttid;
    private MethodEnum method = MethodEnum.GET;
    private JsonTypeEnum jsonType = JsonTypeEnum.JSON;

    MtopBuilder(ResponseDataMarker request, String ttid) {
        this.request = request;
        this.ttid = ttid;
    }

    public MtopBuilder reqMethod(MethodEnum method) {
        this.method = method;
        return this;
    }

    public MtopBuilder p(JsonTypeEnum jsonType) {
        this.jsonType = jsonType;
        return this;
    }

    public MtopResponse syncRequest() {
        return new MtopResponse("ANDROID_SYS_NETWORK_ERROR", "no mtop gateway", null);
    }
}
