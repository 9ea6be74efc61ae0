/*
 * Callback type that receives a data item of type E when it expires.
 */
package android.taobao.util;

public interface ExpirationListener<E> {

	void onExpired(E data);

}
