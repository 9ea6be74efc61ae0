/*
 * Converts between JSON and Java with the Jackson 1.x org.codehaus API. toJson serializes a bean
 * to a string, and parseJsonToMap reads a flat JSON object into a map from field names to the text
 * of their values. Both report failure by returning null rather than throwing.
 */
package com.alibaba.cloudmail.version;

import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Jackjson解析
 * 
 */
public class JackJsonUtil {
    
    public static String toJson(Object bean) {
        StringWriter writer = new StringWriter();
        try {
            // A new ObjectMapper is configured on every call; dates are written as yyyy-MM-dd
            // HH:mm:ss, and properties whose value is null are left out of the output.
            ObjectMapper mapper = new ObjectMapper();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            mapper.getDeserializationConfig().setDateFormat(format);
            mapper.getSerializationConfig().setDateFormat(format);
            mapper.getSerializationConfig().setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
            mapper.getDeserializationConfig().set(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            mapper.writeValue(writer, bean);
            return writer.toString();
        } catch (Exception e) {
        }
        // This line is reached only after an exception, so any serialization error yields null.
        return null;
    }
    
    
    public static Map<String, String> parseJsonToMap(String jsonStr) {
        Map<String, String> hashMap = new HashMap<String, String>();
        JsonFactory jsonFactory = new JsonFactory();
        JsonParser parser = null;
        try {
            parser = jsonFactory.createJsonParser(jsonStr); // or
            // URL,
            // Stream,
            // Reader,
            // String,
            // byte[]
            parser.nextToken(); // skip · {  ·
            // Each pass reads a field-name token and then its value, and getText returns the
            // value's text. For example, {"ver":"2.1","force":true} becomes ver=2.1 and
            // force=true, and {} gives an empty map. A nested object or array would break this
            // name-then-value pairing.
            while (parser.nextToken() != JsonToken.END_OBJECT) {
                String name = parser.getCurrentName();
                // 由于json是一层的，所有可以不理会这个类型
                parser.nextToken();// move to value
                if (!hashMap.containsKey(name)) {
                    hashMap.put(name, parser.getText());
                } else {
                    // a repeated key yields no result
                    return null;
                }
            }
        } catch (Exception e) {
            // On a parse error no result is returned, as with a repeated key.
            return null;
        } finally {
            // The finally block closes the parser on every exit, including the early null returns
            // for a repeated key or a parse error.
            if (parser != null) {
                try {
                    parser.close();
                } catch (IOException e) {
                }
            }
        }
        return hashMap;
    }

}
