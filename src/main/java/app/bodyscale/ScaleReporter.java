/*
 * Reports a scale value as a body_global_scale tracking event and registers that event's dimension
 * and measure names.
 */
package app.bodyscale;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import app.util4.StringUtils2;

import app.context2.ArtifactRegistry;

public class ScaleReporter {
    public static void reportScale(String mailTime, float scale) {
        // Below 1 counts as an error: e.g. 0.8 sends scale "0.8", errCode "1" and errMsg
        // "scale:0.8, mailTime: " plus mailTime. Any other value, NaN included since NaN < 1 is
        // false, is sent as scale "1" with errCode "0".
        if (scale < 1) {
            String errMsg = StringUtils2.concatStrings("scale:",String.valueOf(scale),", mailTime: ",mailTime);
            HashMap<String, String> args = new HashMap<>(1);
            args.put("scale", String.valueOf(scale));
            HashMap<String,String> fields = new HashMap<>(2);
            fields.put("errCode", "1");
            fields.put("errMsg", errMsg);
            ArtifactRegistry.getMotu().trackEvent("AliMail",
                    "body_global_scale", args, fields);
        } else {
            HashMap<String, String> args = new HashMap<>(1);
            args.put("scale", "1");
            HashMap<String,String> fields = new HashMap<>(1);
            fields.put("errCode", "0");
            ArtifactRegistry.getMotu().trackEvent("AliMail",
                    "body_global_scale", args, fields);
        }
    }

    /**
     * Declares scale as the dimension and errCode and errMsg as the measures, matching the keys
     * reportScale sends.
     */
    public static void register2(){
        ArtifactRegistry.getMotu().register("AliMail", "body_global_scale",
                Collections.singletonList("scale"), Arrays.asList("errCode", "errMsg"));
    }
}
