/*
 * Shows a native text-input dialog for the "prompt" bridge call and returns the typed text.
 * handleInput builds the dialog from the title, message and button labels in the parameters. Each
 * of its two buttons sends {"ok":..., "value":...} with the current text and then dismisses the
 * dialog. Touches outside the dialog do not close it.
 */
package com.alipay.mobile.nebulacore.plugin;

import app.dialog.InputDialog;

import android.app.Activity;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebula.util.H5Utils;

public class H5PromptPlugin extends H5SimplePlugin {
	
    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        final String action = event.getAction();
        if ("prompt".equals(action)) {
        	handleInput(event, context);
        }
        // Returns true for every action.
        return true;
    }

	private void handleInput(H5Event event, final H5BridgeContext context) {
    	JSONObject params = event.getParam();
    	// Null parameters return without showing a dialog and without a bridge reply.
    	if(params == null){
    		return;
    	}
    	String title = H5Utils.getString(params, "title", null);
    	String message = H5Utils.getString(params, "message", null);
    	String okBtnTitle = H5Utils.getString(params, "okButton", null);
    	String cancelBtnTitle = H5Utils.getString(params, "cancelButton", null);
    	
        final Activity activity = event.getActivity();
    	// Declared final because both click listeners read the text from this dialog and dismiss
    	// it.
    	final InputDialog dialog = InputDialog.create4(activity);
    	
    	dialog.setTitle(title);
    	dialog.setMessage(message);
    	dialog.setCanceledOnTouchOutside(false);
    	// The button added as positive carries the cancel label and reports ok false. For example,
    	// typing "abc" and pressing it sends {"ok":false,"value":"abc"}.
    	dialog.addPositiveButton(cancelBtnTitle,new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String input = dialog.getText().toString();
				JSONObject obj = new JSONObject();
				obj.put("ok", false);
				obj.put("value", input);
				context.sendBridgeResult(obj);
				dialog.dismiss();
			}
		});
    	// The neutral button carries the OK label and reports ok true with the same typed text.
    	dialog.addNeutralButton(okBtnTitle, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String input = dialog.getText().toString();
				JSONObject obj = new JSONObject();
				obj.put("ok", true);
				obj.put("value", input);
				context.sendBridgeResult(obj);
				dialog.dismiss();
			}
		});
    	
    	dialog.show();
	}
    
	@Override
    public void onPrepare(H5EventFilter filter) {
        filter.addAction("prompt");
    }

}
