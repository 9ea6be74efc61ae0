package analytics.payload;

import trackerutil.Checks;
import trackerutil.Logger;
import trackerutil.PayloadUtils;

import java.util.HashMap;
import java.util.Map;

// Payload holding a schema ("sa") and a data object ("dt")
public class ReportPayload implements Payload {

  private final String tag = ReportPayload.class.getSimpleName();
  private final HashMap<String, Object> data;

  /**
   * The schema is checked first, so a null or empty schema throws before any data is stored. A
   * null message leaves "dt" absent.
   */
  public ReportPayload(String schema, Object message) {
    data = new HashMap<>();

    setSchema(schema);
    addData(message);
  }

  @Override
  public long getHash() {
    // The hash follows the JSON text, so it changes whenever the schema or data change.
    return PayloadUtils.hash(toString());
  }

  @Override
  @Deprecated
  public void addString(String key, String value) {
    Logger.log(tag, "Payload: add(String, String) method called - Doing nothing.");
  }

  @Override
  public Map<String, Object> getData() {
    return data;
  }

  public ReportPayload addData(Object message) {
    if (message == null) {
      return this;
    }
    data.put("dt", message);
    return this;
  }

  /**
   * Sets the schema for the payload.
   *
   * @param schema {@link String} the schema to use.
   * @return this
   */
  public ReportPayload setSchema(String schema) {
    Checks.notNull(schema, "schema cannot be null");
    Checks.isTrue(!schema.isEmpty(), "schema cannot be empty.");
    data.put("sa", schema);
    return this;
  }

  @Override
  public String toString() {
    return PayloadUtils.toJson(data).toString();
  }
}
