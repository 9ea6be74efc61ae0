/*
 * Empty interface that declares no methods; ApiProxy implements it.
 */
package android.taobao.apirequest;

public interface IApiProxy {
}
