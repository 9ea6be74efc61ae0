/*
 * Turns an OkHttp Response into a CommonHttpResponse holding the status code, the status message
 * and the JSON body as a string-keyed map. A non-200 response keeps its status but carries a null
 * map, and its body is left unread. A 200 response has its body parsed with the shared Gson, and a
 * parse failure yields an empty map instead of an exception. A null response is logged and gives
 * null.
 */
package unnamed

import com.alibaba.alimei.restfulapi.exception.NetworkException
import com.alibaba.alimei.restfulapi.exception.ServiceException
import com.alibaba.alimei.restfulapi.parser.gateway.BaseGatewayParser
import com.alibaba.alimei.restfulapi.request.data.gateway.CommonHttpResponse
import com.alibaba.alimei.restfulapi.support.ARFLogger
import com.alibaba.alimei.restfulapi.support.TypeInfo
import com.google.gson.reflect.TypeToken
import app.util4.GsonProvider
import okhttp3.Response
import java.io.IOException
import java.net.HttpURLConnection

object CommonGatewayParser : BaseGatewayParser<CommonHttpResponse>(true) {

    @Throws(ServiceException::class, NetworkException::class, IOException::class)
    override fun handleHttpResponseIncludeStatus(
        response: Response?,
        o: Any?,
        typeInfo: TypeInfo?
    ): CommonHttpResponse? {
        if (response == null) {
            ARFLogger.e(
                "CommonGatewayParser",
                "handleHttpResponseIncludeStatus fail for response is null"
            )
            return null
        }

        val statusCode = response.code()
        val statusMessage = response.message()
        // Only exactly 200 counts as success; codes such as 201 or 204 also return early with a
        // null map.
        if (statusCode != HttpURLConnection.HTTP_OK) {
            return CommonHttpResponse(statusCode, statusMessage, null)
        }

        // A missing body is treated as {}, which parses to an empty map; string() reads the whole
        // body and can be called only once.
        val body = response.body()?.string() ?: "{}"
        return try {
            val type = object : TypeToken<Map<String, Any>>() {}.type
            // Gson's fromJson returns null for an empty body string, so result can be null here.
            val result = GsonProvider.getGson().fromJson<Map<String, Any>>(body, type)
            CommonHttpResponse(statusCode, statusMessage, result)
        } catch (e: Throwable) {
            ARFLogger.e(
                "CommonGatewayParser",
                "handleHttpResponseIncludeStatus fail for parse body error",
                e
            )
            CommonHttpResponse(statusCode, statusMessage, LinkedHashMap<String, Any>())
        }
    }

}
