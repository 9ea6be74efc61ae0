/*
 * Wraps a drawing WritingView in a square layout and turns each finished handwriting session into
 * a SignatureResult for the host. setSignatureConfig validates the config, builds a sampling or
 * identifying Signature and loads model data into it. After that, every "writeComplete" event from
 * the WritingView passes its stroke points to that Signature. The Signature's result is then
 * rewritten into return codes and a success flag before it goes to the SignatureCallback. Set the
 * callback before the config to also receive the initial status-0 notice, and set the config
 * before writing, because events that arrive while no Signature exists are dropped.
 */
package com.alipay.mobile.security.handwriting.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.alibaba.securitysdk.common.SDKResource;
import com.alipay.mobile.security.api.SignatureCallback;
import com.alipay.mobile.security.api.SignatureConfig;
import com.alipay.mobile.security.api.SignatureResult;
import com.alipay.mobile.security.api.SignatureView;
import com.alipay.mobile.security.handwriting.config.HandWritingConfig;
import com.alipay.mobile.security.handwriting.util.DebugLog;
import com.alipay.mobile.security.handwriting.util.ModelLoader;
import com.alipay.mobile.security.handwriting.util.TextChecker;
import com.alipay.mobile.security.handwriting.mode.IdentifyResult;
import com.alipay.mobile.security.handwriting.mode.IdentifySignature;
import com.alipay.mobile.security.handwriting.mode.SampleResult;
import com.alipay.mobile.security.handwriting.mode.SampleSignature;
import com.alipay.mobile.security.handwriting.mode.Signature;
import com.alipay.mobile.security.handwriting.mode.StrokePoint;
import com.alipay.mobile.security.handwriting.widget.WritingView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * 手写签名View
 */
public class HandWritingPattern  extends RelativeLayout implements SignatureView{
	
	WritingView writingView;
	/**
	 * Null until setSignatureConfig runs; clear() and the writing listener do nothing while it is
	 * null, and each new config replaces it, discarding earlier progress.
	 */
	private Signature signature = null;
	private SignatureCallback callback;
	private SignatureConfig config;
	
	
	public HandWritingPattern(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public HandWritingPattern(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HandWritingPattern(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		int viewid=SDKResource.getLayout(this.getContext(), "signature_pattern");
		LayoutInflater.from(getContext()).inflate(viewid, this, true);
		writingView = (WritingView) findViewById(SDKResource.getId(this.getContext(), "writing_view"));
		bindWritingListener();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// make the view square, using the smaller of width and height
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
	
		// Takes the smaller side and keeps each original mode, e.g. 300 wide by 500 high measures
		// as 300 by 300.
		final int size= widthSize <= heightSize ? widthSize : heightSize;
		setMeasuredDimension(MeasureSpec.makeMeasureSpec(size, widthMode),
				MeasureSpec.makeMeasureSpec(size, heightMode));
	}

	@Override
	public void clear() {
		// Resets only the recognition state; the WritingView wipes its own canvas after each
		// completed write.
		if(signature != null){
			signature.reset();
		}
	}
	
	/**
	 * 控件内部的签名事件监听器
	 */
	private void bindWritingListener() {
		writingView.addChangeListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				boolean result = false;
				DebugLog.log(evt.getPropertyName());
				DebugLog.log("write +2"); 
				// The point list is the WritingView's live list, which it empties right after
				// listeners return, so it must be consumed here within this call.
				if ("writeComplete".equals(evt.getPropertyName())) {
					@SuppressWarnings("unchecked")
					List<StrokePoint> obj = (List<StrokePoint>) evt.getNewValue();
					if(signature != null) {
						signature.addPoints(obj);
						SignatureResult signatureResult = signature.getResult();
						// Sampling: stage 1 yields code 1 on retry or the mapped level otherwise;
						// stage 2 yields code 6 with success true on retry, or the mapped level
						// otherwise; any other stage maps the level only at stage 0 without retry.
						// Index is reset to 0 in every sampling case.
						if (signature instanceof SampleSignature) {
							SampleResult tempSampleResult = (SampleResult) signatureResult; 
							if (tempSampleResult.stage == 1) {
								if (tempSampleResult.retry) {
									tempSampleResult.code = 1;
									tempSampleResult.index = 0;
									result = false;
								} else {
									tempSampleResult.code = mapLevel(tempSampleResult.code);
									tempSampleResult.index = 0;
									result = false;
								}
							} else if (tempSampleResult.stage == 2) {
								if (tempSampleResult.retry) {
									tempSampleResult.code = 6;
									tempSampleResult.index = 0;
									result = true;
								} else {
									tempSampleResult.code = mapLevel(tempSampleResult.code);
									tempSampleResult.index = 0;
									result = false;
								}
							} else {
								if (tempSampleResult.stage == 0 && !tempSampleResult.retry) {
									tempSampleResult.code = mapLevel(tempSampleResult.code);
								}
								tempSampleResult.index = 0;
								result = false;
							}
						} else if (signature instanceof IdentifySignature) {
							// Identification: retry gives code 8 with success true, otherwise code
							// 7 with index set to count.
							IdentifyResult identifyResult = (IdentifyResult)signatureResult;
							if (identifyResult != null) {
								if (identifyResult.retry) {
									identifyResult.code = 8;
									result = true;
								} else {
									identifyResult.code = 7; 
									identifyResult.index = identifyResult.count;
									result = false;
								}
							}
						}
						// Without a callback the success flag is never written back to the result.
						if (callback != null) {
							signatureResult.success = result;
							if(config!=null){
								signatureResult.userId = config.mode;//自定义的标记
							}
							callback.writeCompleted(signatureResult);
						}
					}
				}
			}

		});
	}

	/***
	 * 将等级映射为返回码
	 * @param code
	 * @return
	 */
	private int mapLevel(int code) {
		// Example: level 1 becomes return code 3, and any value outside 0 to 2 becomes 0.
		switch(code) {
		case 0:
			return 5;
		case 1:
			return 3;
		case 2:
			return 2;
		default:
			return 0;
		}
	}

	@Override
	public void setSignatureConfig(SignatureConfig signatureConfig) {
		if(signatureConfig == null){
			throw new RuntimeException("param can't be null");
		}else{
			config = signatureConfig;
		}
		
		// Clamps the caller's own object into the range 1..2, e.g. 0 becomes 1 and 5 becomes 2.
		if(signatureConfig.level>2){
			signatureConfig.level=2;
		}else if(signatureConfig.level<1){
			signatureConfig.level=1;
		}
		if(TextChecker.isEmpty(signatureConfig.userId)){
			throw new RuntimeException("userID can't be null or empty");
		}
		
		switch (config.mode) {
		case SAMPLE:
			signature = new SampleSignature(getContext(), signatureConfig); 
			break;
		case IDENTIFY:
			signature = new IdentifySignature(getContext(), signatureConfig);
			break;
		}
		// Model bytes are loaded on every config call and handed to the freshly built Signature.
		byte [] bin = ModelLoader.load( getContext(), "model_bin");
		signature.loadModel(bin);
		// This notice carries status 0 and no stroke data, and it is sent only if a callback was
		// already set.
		if(callback!=null){
			SignatureResult result = new SignatureResult();
			result.status = 0;
			if(config!=null){
				result.userId = config.mode;//自定义的标记
			}
			callback.writeCompleted(result);
		}
	}
	
	public void setStrokeWidth(int width){
		// Width is in dp; WritingView uses it as the minimum width and one and a half times it as
		// the maximum.
		writingView.setStrokenWidth(width);
	}
	
	public void setStrokeColor(int color){
		writingView.setColor(color);
	}
	
	public void setProxyUrl(String proxyUrl){
		// Stored in a shared singleton, so it applies to every instance, not just this view.
		HandWritingConfig.getInstance().setProxyUrl(proxyUrl);
	}

	@Override
	public void setSignatureCallback(SignatureCallback signatureCallback) {
		this.callback = signatureCallback;
	}

	/**
	 * WritingView checks isEnabled on each touch event, so while disabled, touches are swallowed
	 * without drawing.
	 */
	public void setEnable(boolean enable) {
		writingView.setEnabled(enable);
	}
	/**
	 * 设置签名的停顿间隔时间
	 * @param millisecond 毫秒
	 */
	public void setWriteInterval(int millisecond){
		// Also stored in the shared singleton; WritingView reads it at each finger lift, so a
		// change applies from the next stroke on.
		HandWritingConfig.getInstance().setWriteInterval(millisecond); 
	}
}
