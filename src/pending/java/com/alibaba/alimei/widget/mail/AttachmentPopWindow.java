/*
 * Shows a full-screen popup with photo, camera and file buttons and animates them in and out. show
 * opens the popup at the bottom of the parent view, makes a tap anywhere on the root call hide,
 * and starts the entry animation. hide runs the reverse animation, and the window is dismissed
 * only once a button's exit animation ends. Both directions compute the same offsets from the
 * parent's screen position and the button dimensions.
 */
package com.alibaba.alimei.widget.mail;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.alimei.i.a.a_2;

public class AttachmentPopWindow {

    private View mParent;

    private View mRootLayout;

    private PopupWindow mPopupWindow;

    private View mAttahmentBgView;

    private TextView mPhoto;
    private TextView mCamara;
    private TextView mFile;

    // dimension for anination
    private int mAttachmentBtnHeight;
    private int mAttachmentBtnWidth;
    private int mAttachmentBtnPadding;
    private int mAttachmentBtnStartHeight;

    /**
     * Values accepted by addAnimatin; any other value is ignored there.
     */
    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_CAMARA = 2;
    public static final int TYPE_FILE = 3;

    /**
     * Inflates the layout without a parent and wraps it in a PopupWindow that fills the screen
     * both ways, so the root view can catch taps outside the buttons.
     */
    public AttachmentPopWindow(Activity activity, View parent) {
        mParent = parent;
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mRootLayout = layoutInflater.inflate(a_2.j.alm_attachment_popview, null);
        mPhoto = (TextView) mRootLayout.findViewById(a_2.h.photo);
        mCamara = (TextView) mRootLayout.findViewById(a_2.h.camara);
        mFile = (TextView) mRootLayout.findViewById(a_2.h.file);

        mPopupWindow = new PopupWindow(mRootLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mAttachmentBtnHeight = activity.getResources().getDimensionPixelSize(a_2.f.alm_attachment_btn_height);
        mAttachmentBtnWidth = activity.getResources().getDimensionPixelSize(a_2.f.alm_attachment_btn_width);
        mAttachmentBtnPadding = activity.getResources().getDimensionPixelSize(a_2.f.alm_attachment_btn_padding);
        mAttachmentBtnStartHeight = activity.getResources().getDimensionPixelSize(a_2.f.alm_attachment_btn_start_height);

        mAttahmentBgView = mRootLayout.findViewById(a_2.h.alm_bg_attachment_pop);

    }

    /**
     * Sets only the click listener of the button chosen by type; no animation is created. A later
     * call for the same type replaces the earlier listener.
     */
    public void addAnimatin(int type, View.OnClickListener listener) {
        switch (type) {
            case TYPE_PHOTO:

                mPhoto.setOnClickListener(listener);
                break;
            case TYPE_CAMARA:
                mCamara.setOnClickListener(listener);
                break;
            case TYPE_FILE:
                mFile.setOnClickListener(listener);
                break;

            default:
                break;
        }

    }

    public void show() {
        mRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        mPopupWindow.showAtLocation(mParent, Gravity.BOTTOM, 0, 0);
        showAttachmentBtnAnimation();
    }

    /**
     * Each button starts at a pixel offset from its final place (Animation.ABSOLUTE) and moves to
     * 0 while scaling up. All three share the x offset parentX - width + padding. With height 100,
     * padding 20 and parentY 1500, the y offsets are 1400, 1280 (1500 - 100 - 100 - 20) and 1160
     * (1500 - 100 - 2 * 120).
     */
    private void showAttachmentBtnAnimation() {
        final int[] location = new int[2];
        mParent.getLocationOnScreen(location);
        final int parentX = location[0];
        final int parentY = location[1];

        TranslateAnimation photoTranslateAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, parentX - mAttachmentBtnWidth + mAttachmentBtnPadding, Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, parentY - mAttachmentBtnHeight, Animation.ABSOLUTE, 0.0f);
        TranslateAnimation fileTranslateAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, parentX - mAttachmentBtnWidth + mAttachmentBtnPadding, Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, parentY - mAttachmentBtnHeight - mAttachmentBtnHeight - mAttachmentBtnPadding, Animation.ABSOLUTE, 0.0f);
        TranslateAnimation cameraTranslateAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, parentX - mAttachmentBtnWidth + mAttachmentBtnPadding, Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, parentY - mAttachmentBtnHeight - (mAttachmentBtnHeight + mAttachmentBtnPadding) * 2, Animation.ABSOLUTE, 0.0f);

        mPhoto.startAnimation(getShowAnimationSet(photoTranslateAnimation, mPhoto));
        // The second offset goes to the camera button and the third to the file button, the same
        // pairing hideAttachmentBtnAnimation uses.
        mCamara.startAnimation(getShowAnimationSet(fileTranslateAnimation, mCamara));
        mFile.startAnimation(getShowAnimationSet(cameraTranslateAnimation, mFile));
        mAttahmentBgView.startAnimation(getAlphaAnimation(true));
    }

    /**
     * Mirrors the entry animation: each button moves from its place back to the offset it started
     * from and shrinks to scale 0, while the background fades out.
     */
    private void hideAttachmentBtnAnimation() {
        final int[] location = new int[2];
        mParent.getLocationOnScreen(location);
        final int parentX = location[0];
        final int parentY = location[1];


        TranslateAnimation photoTranslateAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, parentX - mAttachmentBtnWidth + mAttachmentBtnPadding,
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, parentY - mAttachmentBtnHeight);
        TranslateAnimation fileTranslateAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, parentX - mAttachmentBtnWidth + mAttachmentBtnPadding,
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, parentY - mAttachmentBtnHeight - mAttachmentBtnHeight - mAttachmentBtnPadding);
        TranslateAnimation cameraTranslateAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, parentX - mAttachmentBtnWidth + mAttachmentBtnPadding,
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, parentY - mAttachmentBtnHeight - (mAttachmentBtnHeight + mAttachmentBtnPadding) * 2);

        mPhoto.startAnimation(getHideShowAnimationSet(photoTranslateAnimation, mPhoto));
        mCamara.startAnimation(getHideShowAnimationSet(fileTranslateAnimation, mCamara));
        mFile.startAnimation(getHideShowAnimationSet(cameraTranslateAnimation, mFile));
        mAttahmentBgView.startAnimation(getAlphaAnimation(false));
    }

    /**
     * Scale from 1 to 0 about the top-left corner, combined with the translation, over 300 ms with
     * one shared decelerating interpolator. setFillAfter keeps the buttons shrunk after the end
     * instead of snapping back before dismiss.
     */
    private AnimationSet getHideShowAnimationSet(Animation translateAnimation, View iconView) {
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(300);
        animationSet.setFillAfter(true);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mPopupWindow.dismiss();
                    }
                });
            }
        });
        return animationSet;
    }

    private AnimationSet getShowAnimationSet(Animation translateAnimation, View iconView) {
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(300);
        animationSet.setFillAfter(true);
        animationSet.setInterpolator(new DecelerateInterpolator());
        return animationSet;
    }

    /**
     * The background fades over 400 ms, 100 ms longer than the buttons; fillAfter holds the final
     * alpha, so on hide it stays transparent until dismiss.
     */
    private Animation getAlphaAnimation(boolean isShow) {
        AnimationSet animationSet = new AnimationSet(true);
        if (isShow) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1f);
            animationSet.addAnimation(alphaAnimation);
            animationSet.setDuration(400);
        } else {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0);
            animationSet.addAnimation(alphaAnimation);
            animationSet.setDuration(400);
        }

        animationSet.setFillAfter(true);
        return animationSet;
    }


    /**
     * Closes at once without the exit animation and does nothing when not showing; an exception
     * from dismiss is printed and swallowed.
     */
    public void dissmiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            try {
                mPopupWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns true only when the popup was showing; the window then closes later, when an exit
     * animation ends. If starting the animation throws, the exception is printed and true is still
     * returned.
     */
    public boolean hide() {
        boolean flag = false;
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            flag = true;
            try {
                hideAttachmentBtnAnimation();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

}
