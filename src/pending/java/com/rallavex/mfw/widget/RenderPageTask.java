/*
 * Renders the view's current page into the shared static bitmap on a background thread, holding
 * pdfLibLock so it cannot overlap uninitPDF. Afterwards it shows the bitmap and hides the host's
 * loading indicator on the UI thread. The bitmap must already be allocated and mDoc must be
 * non-null.
 */
package com.rallavex.mfw.widget;

import android.os.AsyncTask;
import android.util.Log;

class RenderPageTask  extends AsyncTask<Void, Void, Void> {

	final PDFRenderView renderView;

	RenderPageTask(PDFRenderView pdfRenderView) {
		renderView = pdfRenderView;
	}
	
	@Override
	protected Void doInBackground(Void... arg0) {
		synchronized(renderView.pdfLibLock) {
			renderView.mDoc.RenderPageWithSize(renderView.currentPage, PDFRenderView.bitmapCache, 0, 0, 1f, 1f, 0, 0, null, 0, renderView.currentImgWidth, renderView.currentImgHeight);
		}    
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		renderView.mPDFView.setImageBitmap(PDFRenderView.bitmapCache);
		Log.d(PDFRenderView.TAG, "renewBitmap set bitmapCache to image view.");
		if(renderView.loadingProgress!=null)
			renderView.loadingProgress.hidePDFLoadingFlag();        
	}
	
    
}
