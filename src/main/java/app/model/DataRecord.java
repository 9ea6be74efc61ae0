/*
 * Plain mutable record; size is a boxed Integer, so it may be null.
 */
package app.model;

public class DataRecord {
    public String tag;
    public String path;
    public String label;
    public Integer size;
    public String value;
}
