/*
 * Contract for an analytics payload: added string entries, its data map and a hash.
 */
package analytics.payload;

import java.util.Map;

public interface Payload {
  public void addString(String key, String value);

  public Map getData();

  long getHash();
}
