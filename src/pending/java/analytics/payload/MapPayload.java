/*
 * Analytics payload backed by a mutable HashMap. Entries come in through addString, put or putAll,
 * and toString serializes the map to JSON, whose text also feeds getHash.
 */
package analytics.payload;

import trackerutil.Logger;
import trackerutil.PayloadUtils;

import java.util.HashMap;
import java.util.Map;

public class MapPayload implements Payload {
  private final String tag = MapPayload.class.getSimpleName();
  private final HashMap<String, Object> data;

  public MapPayload() {
    data = new HashMap<>();
  }

  @Override
  public long getHash() {
    // The hash follows the JSON text, so it changes whenever the entries change.
    return PayloadUtils.hash(this.toString());
  }

  @Override
  public void addString(String key, String value) {
    // Null or empty strings are logged and skipped, so a key that is already present keeps its old
    // value.
    if (value == null || value.isEmpty()) {
      Logger.log(tag, "The keys value is empty, returning without adding key: " + key
          + "");
      return;
    }
    data.put(key, value);
  }

  @Override
  public Map getData() {
    return data;
  }

  public void put(String key, Object value) {
    // Unlike addString, only null is rejected here, so empty strings are stored.
    if (value == null) {
      Logger.log(tag, "The keys value is empty, returning without adding key: " + key
          + "");
      return;
    }
    data.put(key, value);
  }

  public void putAll(Map<String, Object> map) {
    if (map == null) {
      Logger.log(tag, "Map passed in is null, returning without adding map.");
      return;
    }

    // Null values inside the given map are copied as they are, since put's null check is not
    // applied.
    data.putAll(map);
  }

  public String toString() {
    return PayloadUtils.toJson(data).toString();
  }
}
