/*
 * Plays an entrance animation in a full-screen translucent dialog, held as one static instance
 * that newInstance returns. KaKaLibConfig.needInitAnim decides whether the built-in animated
 * layout or a caller-supplied layout from KaKaLibConfig.initLayoutId is inflated. show() skips
 * showing while the shared instance is visible, and otherwise removes it in the same transaction
 * before adding it again. startAnimAndDismisDialog is the exit path: with the animation enabled it
 * animates three views and dismisses when the icon animation ends, and otherwise it dismisses at
 * once. The views it animates exist only if needInitAnim was true when onCreateView ran.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.alibaba.cloudmail.R;
import com.cyrarex.kakalib.util.KaKaLibConfig;
import com.cyrarex.kakalib.util.KakaLibLog;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;

/** 入场动画
 * 
 *
 */
public class KakaLibInitAnimDialogFragment extends KaDialogFragment {

	/**
	 * Created lazily by newInstance; every later call returns this same object, so it is reused
	 * across shows.
	 */
	private static KakaLibInitAnimDialogFragment kakaLibProductMsgDialogFragment;

	public static KakaLibInitAnimDialogFragment newInstance() {
		if (kakaLibProductMsgDialogFragment == null) {
			kakaLibProductMsgDialogFragment = new KakaLibInitAnimDialogFragment();
		}
		return kakaLibProductMsgDialogFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Stays null when needInitAnim is false and no positive initLayoutId is set, or when
		// inflating the custom layout throws, which leaves the dialog with no content view.
		View mLayout = null;
		
		if (KaKaLibConfig.needInitAnim) {
			 mLayout = inflater
					.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_init_anim_dialog", R.layout.abc_list_menu_item_icon),
							container, false);
		}else {
			// Only positive ids are tried; zero or a negative value means no custom layout is
			// inflated.
			if (KaKaLibConfig.initLayoutId>0) {
				try {
					 mLayout = inflater
								.inflate(KaKaLibConfig.initLayoutId,
										container, false);
				} catch (Exception e) {
						// An inflation failure is logged and swallowed, so onCreateView still
						// returns (null) instead of throwing.
						KakaLibLog.Loge("Init", e.getLocalizedMessage());
				}
			}
		}
		return mLayout;
	}
	
	/**
	 * Empty body, so clicks routed to this fragment do nothing.
	 */
	@Override
	public void onClick(View v) {
	}
	
	@Override
	public synchronized void show(FragmentManager manager, String tag) {
		// A null manager is ignored; otherwise a new transaction is begun and handed to the
		// transaction overload, which decides whether to show.
		if (manager != null) {
			FragmentTransaction transactionprod =manager
					.beginTransaction();
			show(transactionprod, tag);
		}

	}
	
	@Override
	public synchronized int show(FragmentTransaction transaction, String tag) {
		KakaLibLog.Logd("TAG", "####### KakaLibInitAnimDialogFragment show");
		// Tests the static instance, not this; -1 is returned in place of a commit id when it is
		// already showing.
		if (kakaLibProductMsgDialogFragment.isVisible()) {
			KakaLibLog.Logd("TAG", "####### kakaLibProductMsgDialogFragment 已存在");
			return -1;
		} else {
			// Removes any earlier attachment of the instance in this transaction before super.show
			// adds it and commits.
			remove(transaction, kakaLibProductMsgDialogFragment);
			return super.show(transaction, tag);
		}

	}
	
	/**开始动画并且消失
	 */
	public void startAnimAndDismisDialog() {
		// Without the animation layout there is nothing to animate, so the dialog is only
		// dismissed, and only if it is attached.
		if (!KaKaLibConfig.needInitAnim) {
			if (this!=null && this.isAdded()) {
				dismiss();
			}
			return;
		}
		// The lookups below read child views from getView(), so they run only when the view exists
		// and the fragment is not detached.
		if (getView()!=null && this!=null && !this.isDetached() ) {
			
		// Colour 0 is fully transparent, so the backdrop clears and only the animated views stay
		// visible.
		getView().findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "rlAnimBg", R.style.Base_TextAppearance_AppCompat_Display1)).setBackgroundColor(0);
		View  viewInitDown = getView().findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "viewInitDown", R.style.Base_TextAppearance_AppCompat_Display3));
		View  viewInitUp =  getView().findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "imageViewInitUp", R.style.Base_TextAppearance_AppCompat_Display2));
		 viewInitUp.startAnimation(AnimationUtils.loadAnimation(
					getActivity(),
					KakaLibResourceUtil.getAnimByName(getActivity(),"kakalib_anim_init_up", R.anim.abc_grow_fade_in_from_bottom)));
		
		viewInitDown.startAnimation(AnimationUtils.loadAnimation(
				getActivity(),
				KakaLibResourceUtil.getAnimByName(getActivity(),"kakalib_anim_init_down", R.anim.abc_fade_in)));
	
		
		Animation mAnimationLoding =AnimationUtils.loadAnimation(
				getActivity(),
				KakaLibResourceUtil.getAnimByName(getActivity(),"kakalib_anim_init_icon", R.anim.abc_fade_out));
		getView().findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "imageViewInitIcon", R.style.Base_TextAppearance_AppCompat_Headline)).startAnimation(mAnimationLoding);
		
		// Only the icon animation's end triggers dismiss, so its duration decides when the dialog
		// closes; the other two animations are not waited on.
		mAnimationLoding.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				dismiss();
			}
		});
		
		}
	
	}
	
	 private void remove(FragmentTransaction transaction,
			Fragment fragment){
		 // A null transaction or fragment makes this a no-op, and an exception from remove is
		 // logged and swallowed.
		 if (transaction!=null && fragment!=null) {
			 try {
		        	KakaLibLog.Logd("TAG", "#####remove  prev initDialog");
		        	transaction.remove(fragment);
				} catch (Exception e) {
					KakaLibLog.Loge("TAG", "#####remove  prev initDialog erro"+e.getLocalizedMessage());
				}
		}
	 }

	

}
