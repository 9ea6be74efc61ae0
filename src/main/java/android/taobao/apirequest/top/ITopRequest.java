/*
 * Empty interface that declares no methods for implementers.
 */
package android.taobao.apirequest.top;

public interface ITopRequest {
}
