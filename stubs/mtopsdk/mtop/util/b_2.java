/*
 * Stand-in for the mtop gateway SDK (a vendor SDK with no public artifact; the name is the one
 * the app calls): a parses an answer's JSON body into its answer class.
 */
package mtopsdk.mtop.util;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

import mtopsdk.mtop.domain.BaseOutDo;

public class b_2 {
    public static <R extends BaseOutDo> R a(byte[] body, Class<R> type) {
        if (body == null || body.length == 0) {
            return null;
        }
        return new Gson().fromJson(new String(body, StandardCharsets.UTF_8), type);
    }
}
