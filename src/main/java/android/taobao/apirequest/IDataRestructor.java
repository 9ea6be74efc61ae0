/*
 * Empty interface that declares no methods for implementers.
 */
package android.taobao.apirequest;

public interface IDataRestructor {
}
