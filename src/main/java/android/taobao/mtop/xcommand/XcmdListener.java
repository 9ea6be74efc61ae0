/*
 * Declares one callback, onResult, that is handed an XcmdResponse.
 */
package android.taobao.mtop.xcommand;

/**
 * Xcmd命令结果的回调。
 */
public interface XcmdListener{
	
	public void onResult(XcmdResponse xcmdResponse);

}
