/*
 * Contract that returns a replacement string for a source string, given a host and request
 * ApiParams.
 */
package android.taobao.apirequest;

public interface ConnRedirectHandler {
	public String redirect(String source, String host, ApiParams params);
}
