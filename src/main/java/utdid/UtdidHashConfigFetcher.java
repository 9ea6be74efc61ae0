/*
 * Keeps the last config text that parsed as JSON and derives a percentage string from its did_hash
 * entry using PercentCounter. A missing did_hash yields "100". Any parse failure, or calling
 * getUtdidHash before a valid config has arrived, ends in a RuntimeException.
 */
package utdid;

import app.orange.OrangeConfigProvider;

import org.json.JSONObject;

public class UtdidHashConfigFetcher extends OrangeConfigProvider {
    private JSONObject configJson;
    private PercentCounter utdidHasher = new PercentCounter();

    public String getUtdidHash() {
        try {
            if (!this.configJson.has("did_hash")) {
                return "100";
            }
            this.utdidHasher.parse(this.configJson.getString("did_hash"));
            return String.valueOf(this.utdidHasher.getPercent());
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("[DEBUG] DebugOrangeConfigDataFetcher parseForUtdidHash err!");
        }
    }

    @Override // app.orange.OrangeConfigProvider
    protected boolean isJsonValid(String data) {
        try {
            this.configJson = new JSONObject(data);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
