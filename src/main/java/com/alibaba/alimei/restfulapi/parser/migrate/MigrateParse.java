/*
 * Thin generic subclass of TextHttpResponseParser whose two overrides hand their work to the base
 * class, so the result type comes only from T and the TypeInfo the caller passes in.
 */
package com.alibaba.alimei.restfulapi.parser.migrate;

import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.support.TypeInfo;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import com.google.gson.JsonElement;

public class MigrateParse<T> extends TextHttpResponseParser<T> {
    /**
     * Checked at the top of every method: when AndroidInstantRuntime.support accepts the method's
     * key, the whole call is forwarded to this dispatcher with its arguments packed into an array,
     * and the local body is skipped.
     */
    private static transient IpChange $ipChange;

    public MigrateParse() {
    }

    @Override
    public T handleHttpResponseAsText(String result, Object requestResultReference, TypeInfo resultTypeToken)
            throws ServiceException, NetworkException {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1697627891")) {
            return (T) change.ipc$dispatch("-1697627891", new Object[]{this, result, requestResultReference, resultTypeToken});
        }
        // A server error result code reaches the caller as the base class's ServiceException; any
        // other Exception raised while parsing reaches it as a NetworkException wrapping the cause.
        try {
            return super.handleHttpResponseAsText(result, requestResultReference, resultTypeToken);
        } catch (ServiceException ex) {
            // This clause sits before the Exception clause so that a server error keeps its own
            // type and is not wrapped as a NetworkException.
            throw ex;
        } catch (Exception ex) {
            throw new NetworkException(ex);
        }
    }

    @Override
    protected T onHandleResponseData(JsonElement data) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "223923490")) {
            return (T) change.ipc$dispatch("223923490", new Object[]{this, data});
        }
        // Adds nothing beyond the dispatch check; it returns whatever the base class produces for
        // the data element.
        return super.onHandleResponseData(data);
    }
}
