/*
 * Empty interface that declares no methods for implementers.
 */
package android.taobao.datalogic;

public interface DataSource {
}
