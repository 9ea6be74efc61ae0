/*
 * Contract that produces a string from a map of string parameters.
 */
package android.taobao.common.i;

import java.util.AbstractMap;

public interface ISign {
	public String sign(AbstractMap<String,String> params);
}
