/*
 * Defines the robot message contract: a send(url, payload) operation and a Payload that renders
 * itself as JSON. TextPayload is the one payload shown, and it turns its public fields into a text
 * message object. The base send does nothing beyond offering the call to the $ipChange hook;
 * RobotMessageSender supplies the actual posting.
 */
package app.robot;

import android.text.TextUtils;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RobotMessage {

    private static transient IpChange $ipChange;

    public RobotMessage() {
    }

    public void send(String url, RobotMessage.Payload payload) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-310549")) {
            change.ipc$dispatch("-310549", new Object[]{this, url, payload});
        }
    }

    public interface Payload {
        JSONObject toJson();
    }

    public static class TextPayload implements RobotMessage.Payload {
        private static transient IpChange $ipChange;
        /**
         * The caller fills content, atMobiles and isAtAll before calling toJson.
         */
        public String content;
        public List<String> atMobiles;
        public boolean isAtAll;
        private final String KEY_TYPE;
        private final String KEY_CONTENT;
        private final String KEY_AT;
        private final String KEY_AT_MOBILES;
        private final String KEY_IS_AT_ALL;

        public TextPayload() {
            this.KEY_TYPE = "text";
            this.KEY_CONTENT = "content";
            this.KEY_AT = "at";
            this.KEY_AT_MOBILES = "atMobiles";
            this.KEY_IS_AT_ALL = "isAtAll";
        }

        @Override
        public JSONObject toJson() {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "-1736273707")) {
                return (JSONObject)change.ipc$dispatch("-1736273707", new Object[]{this});
            } else if (TextUtils.isEmpty(this.content)) {
                // Null or empty content yields null instead of a message.
                return null;
            } else {
                JSONObject message = new JSONObject();
                JSONObject text = new JSONObject();

                try {
                    message.put("msgtype", "text");
                    // text is attached before its content is put; org.json keeps the reference, so
                    // the later put still shows in the output.
                    message.put("text", text);
                    text.put("content", this.content);
                    JSONObject at = new JSONObject();
                    message.put("at", at);
                    // An absent or empty list leaves out atMobiles, but at always carries isAtAll.
                    if (this.atMobiles != null && !this.atMobiles.isEmpty()) {
                        at.put("atMobiles", new JSONArray(this.atMobiles));
                    }

                    at.put("isAtAll", this.isAtAll);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }

                // Example: content "hi", atMobiles ["m1"] and isAtAll false give
                // {"msgtype":"text","text":{"content":"hi"},"at":{"atMobiles":["m1"],"isAtAll":false}}.
                return message;
            }
        }
    }
}
