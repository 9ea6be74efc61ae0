/*
 * Storage contract for string pairs and string lists, each saved and loaded by key.
 */
package app.records;

import java.util.List;

public interface RecordStore {

    void putPair(String key, String val);

    void putList(String key, List<String> values);

    List<String> loadList(String key);


}
