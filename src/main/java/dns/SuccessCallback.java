/*
 * Single-method callback that receives a result of type T on success.
 */
package dns;

public interface SuccessCallback<T> {

	void onSuccess(T result);

}
