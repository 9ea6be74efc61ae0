/*
 * Builds a MigrateParse for ApiLocationResult and feeds its text handler a JSON reply whose
 * resultCode is "1102". It requires a ServiceException carrying that code instead of a returned
 * value.
 */
package com.alibaba.alimei.restfulapi.parser.migrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.ApiLocationResult;
import com.alibaba.alimei.restfulapi.support.TypeInfo;

import org.junit.Test;

/** A server's error result code reaches the caller as that server error, not as a parsed result. */
public class MigrateParseTest {

    @Test
    public void errorResultCodeIsReportedAsServiceException() throws Exception {
        // The empty anonymous subclass records ApiLocationResult as the type argument of its
        // supertype. getClassGenericType reads it back from parser.getClass() on the next line.
        MigrateParse<ApiLocationResult> parser = new MigrateParse<ApiLocationResult>() {
        };
        TypeInfo type = TypeInfo.getClassGenericType(parser.getClass());
        try {
            parser.handleHttpResponseAsText("{\"resultCode\":\"1102\",\"resultMsg\":\"refresh token invalid\"}",
                    null, type);
            // Reached only if the handler returns normally, that is, if the error reply was
            // treated as data.
            fail("a rejected request parsed as a result");
        } catch (ServiceException e) {
            assertEquals(1102, e.getResultCode());
        }
    }
}
