/*
 * Abstract fragment base. onCreateView inflates the subclass's getLayoutId layout into mView and
 * then calls initViews, so findViewById already works inside initViews. onAttach stores the
 * activity and the attach time in milliseconds.
 */
package com.alibaba.openim.demo.base.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.openim.demo.base.core.OnActivityResultListener;

public abstract class FragmentBase extends android.support.v4.app.Fragment {

	protected Activity mActivity;
	protected long mBaseStartTime;
	protected View mView;
	private String mFragmentName;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		mBaseStartTime = System.currentTimeMillis();
	}

	public void setFragmentName(String name) {
		mFragmentName = name;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int layoutId = getLayoutId();
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		mView = inflater.inflate(layoutId, container, false);
		initViews();
		return mView;
	}

	protected View findViewById(int resId) {
		// Valid only after onCreateView has set mView; before that, mView is null.
		return mView.findViewById(resId);
	}

	/**
	 * layout布局id
	 *
	 * @return layout布局id
	 */
	protected abstract int getLayoutId();

	protected abstract void initViews();

	/**
	 * 若fragment实现了OnActivityResultListener，则将结果转给它的onActivityResult
	 */
	public void invokeOnActivityResult(Fragment intent, int requestCode,int resultCode, Intent data) {
		// A fragment that does not implement the listener is ignored, so its result is dropped
		// without notice.
		if (intent instanceof OnActivityResultListener) {
			((OnActivityResultListener) intent).onActivityResult(requestCode, resultCode, data);
		}
	}
}
