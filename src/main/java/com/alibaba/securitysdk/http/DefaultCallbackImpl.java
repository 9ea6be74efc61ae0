/*
 * Adapts the request lifecycle to Android UI feedback, leaving only onSuccess to subclasses.
 * onPreExecute can show a progress dialog, the error hooks show short toasts, and onPostExecute
 * dismisses the dialog. The dialog is created on first use and reused by later requests on the
 * same instance. The network-error timestamp is static and shared by all instances, so that toast
 * is throttled across the whole process rather than per callback.
 */
package com.alibaba.securitysdk.http;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.alibaba.securitysdk.exception.NetworkException;
import com.alibaba.securitysdk.exception.ServiceException;
import com.alibaba.securitysdk.util.SDKLogUtil;
import com.alibaba.securitysdk.widget.SDKDialogHelper;

import java.util.Map;

public abstract class DefaultCallbackImpl<T> implements Callback<T> {

    /**
     * Time in milliseconds of the last network-error toast. Starting at 0 lets the first error
     * pass the five-second check.
     */
    private static long lastDateTime = 0;
    protected Context context;
    protected View view;
    private boolean showDialog;
    private SDKDialogHelper mProgressDialog;
    private String content;

    public View getView() {
        return view;
    }

    public DefaultCallbackImpl(Context context, View view){
        this.context = context;
        this.view = view;
    }

    public DefaultCallbackImpl(Context context, boolean showDialog, String title, String content){
    	// Chains to the two-argument constructor, so view stays null for callbacks built this way.
    	this(context, null);
        this.showDialog = showDialog;
        this.content = content;
    }

    public DefaultCallbackImpl(Context context){
        this.context = context;
    }

    public DefaultCallbackImpl(){
    }

    public void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}

	@Override
    public boolean onPreExecute(Map<String, Object> requestParameters, Map<String, String> header) {
        // A dialog appears only if showDialog was set before the request. The method always
        // returns true, so the request goes ahead.
        if(showDialog){
            onProgressDialog();
        }
        return true;
    }

    private void onProgressDialog() {
        if(mProgressDialog == null){
        	mProgressDialog = new SDKDialogHelper();
        }
        mProgressDialog.showProgressDialog(context, true, content);
    }

    @Override
    public void onProgressUpdate(Integer... progress) {

    }

    @Override
    public abstract void onSuccess(T t);

    @Override
    public void onServiceException(ServiceException serviceException) {
        try {
            if(context != null){
                // Uses the generic service-error text when the exception has no description. Any
                // exception thrown while showing the toast is swallowed.
                if(serviceException.getError_description() != null){
                    Toast.makeText(context, serviceException.getError_description(), Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(context, SDKLogUtil.m_StrServiceError, Toast.LENGTH_SHORT).show();
                }
            }

        }catch (Exception e){
        }
    }

    @Override
    public void onNetworkException(NetworkException networkException) {
        try {
            long curTime = System.currentTimeMillis();
            // A toast at time T blocks later ones until more than 5000 ms have passed: an error at
            // T+3s is skipped, while one at T+6s shows and becomes the new mark.
            if(context != null && (curTime - lastDateTime) > 5*1000){
                lastDateTime = curTime;
                Toast.makeText(context, SDKLogUtil.m_StrNetworkError, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onPostExecute() {
        // Does nothing unless a dialog was both requested and actually created.
        if(showDialog && mProgressDialog != null ){
            mProgressDialog.dismissProgressDialog();
        }
    }

}
