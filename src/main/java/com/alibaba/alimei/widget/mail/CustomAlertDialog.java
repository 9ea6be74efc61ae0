/*
 * Builds a dialog whose whole window content is one inflated layout holding a title, a message or
 * custom content area, a progress wheel and a row of text-view buttons. The constructor inflates
 * the layout and, unless told not to, creates an AlertDialog. Setters then fill the layout. show()
 * inserts the neutral button when all three buttons exist, colours the buttons by position, shows
 * the dialog and swaps its window content for the inflated view. dismiss() can play an exit
 * animation first, and clears mContext to mark that a dismiss has begun.
 */
package com.alibaba.alimei.widget.mail;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.alimei.sdk.utils.DensityUtils;
import com.alibaba.cloudmail.R;
import com.alibaba.mail.base.widget.MatProgressWheel;

import app.anim.AnimLoader;

/**
 * 自定义 Alert Dialog <br/>
 * 使用过程：
 * <ul>
 *     <li>通过1构造器创建，设置2标题，3message、4自定义view或者5progressbar</li>
 *     <li>6调用 {@link #getAlertDialog()} 获取dialog，然后设置点击等事件</li>
 *     <li>7设置背景，然后8show，9在setContentView之后添加动画</li>
 *     <li>10内部处理按钮后样式，根据按钮个数设置样式</li>
 * </ul>
 *
 */
@SuppressLint("NewApi")
public class CustomAlertDialog implements DialogInterface.OnKeyListener {
    /**
     * Set from the constructor flag. When false, mAlterDialog stays null and show() and dismiss()
     * do nothing.
     */
    boolean mCreateDialog;
    AlertDialog mAlterDialog;
    Context mContext;
    View mCustomView;
    TextView mTitleView;
    TextView mMessageView;
    View mMessageContainer;    // 标题、消息容器
    ViewGroup mContentView; // 3内容（自定义View）
    MatProgressWheel mProgressBar;
    LinearLayout mButtonLayout;
    private boolean mDisableBack;
    View mDialogContainer;
    private TextView mPositiveButton;
    private TextView mNeutralButton;
    private TextView mNegativeButton;


    /**
     * Pixel sizes are read from DensityUtils.density once per instance, and the int cast
     * truncates. At density 2.75 the three values are 55, 27 (from 27.5) and 110 px, the last
     * being the button height.
     */
    private int px_20 = (int) (DensityUtils.density * 20);
    private int px_10 = (int) (DensityUtils.density * 10);
    private int mBtnHeight = (int) (DensityUtils.density * 40);

    // 是否显示动画
    private boolean animation = true;

    /**
     * 创建CustomAlertDialog，创建View对象，由外面自己再设置
     *
     * @param builderDialog 若是false，则不创建AlterDialog，也就不会显示Dialog,这样的用法，CustomAlertDialog当做View用，调用getCustomView()即得View，可以再显示时再创建dialog
     */
    public CustomAlertDialog(Context context,boolean builderDialog, int style) {
        super();
        mContext = context;
        mCreateDialog = builderDialog;

        if (mCreateDialog) {
            // A style of -1 means the Builder's default theme; any other value is passed to the
            // Builder as the theme resource.
            if(style!=-1){
                mAlterDialog = new AlertDialog.Builder(context,style).create();
            }else{
                mAlterDialog = new AlertDialog.Builder(context).create();
            }
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the view exists even without a dialog and can be fetched
        // through getCustomView(). Every view field below is looked up inside it.
        mCustomView = inflater.inflate(R.layout.alm_custom_alertdialog_custom_view, null);
        mDialogContainer  = mCustomView.findViewById(R.id.dialog_container);
        mTitleView = (TextView)mCustomView.findViewById(R.id.title);
        mMessageContainer = mCustomView.findViewById(R.id.content_message_container);
        mMessageView = (TextView)mCustomView.findViewById(R.id.message);
        mProgressBar = (MatProgressWheel)mCustomView.findViewById(R.id.progress);
        mContentView = (ViewGroup)mCustomView.findViewById(R.id.content);
        mButtonLayout = (LinearLayout) mCustomView.findViewById(R.id.buttons_layout);
    }

    /**
     * Always creates an AlertDialog with the default theme.
     */
    public CustomAlertDialog(Context context){
        this(context,true);
    }

    /**
     * Returns null when no dialog was created, that is when builderDialog was false.
     */
    public Window getWindow() {
        if(mAlterDialog == null){
            return null;
        }
        return mAlterDialog.getWindow();
    }

    public CustomAlertDialog(Context context, boolean builderDialog) {
       this(context,builderDialog,-1);
    }

    public void setAnimation(boolean animation){
        this.animation= animation;
    }


    public AlertDialog getAlertDialog(){
        return mAlterDialog;
    }


    /**
     * 获取自定义视图，可以更新背景等操作
     */
    public View getCustomView(){
        // Colours the current buttons before handing out the view. Unlike show(), it does not
        // insert the neutral button first.
        updateButtonBackground();
        return mCustomView;
    }

    /**
     * 禁用back按钮
     */
    public void disableBack(boolean disableBack) {
        this.mDisableBack = disableBack;
        // Requires a created dialog. It registers this object as the dialog's key listener,
        // replacing any key listener set on it before.
        mAlterDialog.setOnKeyListener(this);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // 屏蔽掉所有back键
        if (mDisableBack) {
            // Returning true consumes the back key so it cannot cancel the dialog. Every other key
            // returns false and gets default handling.
            return KeyEvent.KEYCODE_BACK == keyCode;
        }
        return false;
    }

    /**
     * 显示Dialog
     */
    public void show() {
       if (mCreateDialog) {
            // Any exception while showing is swallowed and not reported to the caller.
            try {
                // Order matters here: the neutral button must be in the row before backgrounds are
                // assigned by index.
                checkAndAddNeutralButton();
                this.updateButtonBackground();
                mAlterDialog.show();
                // Runs after show() so the inflated view replaces the content the AlertDialog sets
                // up while it is being shown.
                mAlterDialog.getWindow().setContentView(mCustomView);
                if(animation){
                    // Entry animation on the inflated view; dismiss() plays the matching modal_out
                    // animation.
                    mCustomView.startAnimation((AnimationSet) AnimLoader.loadAnimation(mContext, R.anim.modal_in));
                }
            } catch (Exception e) {
                // 忽略显示时的异常
            }
        }
    }


    /**
     * 设置标题
     */
    public void setTitle(int title){
        setTitle(mContext.getString(title));
    }

    /**
     * 设置标题
     */
    public void setTitle(String title){
        // Null or empty text hides the title with GONE, so it takes no space instead of leaving a
        // blank line.
        if(TextUtils.isEmpty(title)){
            mTitleView.setVisibility(View.GONE);
        }else{
            mTitleView.setVisibility(View.VISIBLE);
            mTitleView.setText(title);
        }
    }

    /**
     * 使用String类型的消息时，内容容器布局包括标题布局
     */
    public void setMessage(int message) {
        // Resolves the text through the application context rather than mContext.
        setMessage(mContext.getApplicationContext().getString(message));
    }


    /**
     * 使用String类型的消息时，内容容器布局包括标题布局
     */
    public void setMessage(String message) {
        // Message and custom content are exclusive. Showing the message hides the content area
        // revealed by setView(), so whichever of the two is called last wins.
        mMessageContainer.setVisibility(View.VISIBLE);
        mContentView.setVisibility(View.GONE);
        mMessageView.setText(message);
        mMessageView.setVisibility(View.VISIBLE);
    }


    /**
     * 自定义视图
     */
    public void setView(View contextView) {
        // Appends to the content area, so repeated calls stack several views in it.
        mContentView.addView(contextView);
        mContentView.setVisibility(View.VISIBLE);
        mMessageContainer.setVisibility(View.GONE);
    }


    /**
     * 是否显示progressBar
     */
    public void setIndeterminate(boolean indeterminate) {
        mProgressBar.setVisibility(indeterminate?View.VISIBLE:View.GONE);
    }

    /**
     * 设置是否可取消（back按钮事件）
     */
    public void setCancelable(boolean flag) {
        // Forwards to the AlertDialog, so it requires a dialog created in the constructor; the
        // same holds for the other dialog setters below.
        mAlterDialog.setCancelable(flag);
    }

    /**
     * 设置触摸外围时是否取消（home按钮，锁屏等用户行为，不触发）
     */
    public void setCanceledOnTouchOutside(boolean cancel) {
        mAlterDialog.setCanceledOnTouchOutside(cancel);
    }


    /**
     * The background setters style the inner dialog_container view, not the window, so they work
     * with or without a created dialog.
     */
    public void setBackgroundDrawable(Drawable bgDrawable){
        mDialogContainer.setBackgroundDrawable(bgDrawable);
    }

    public void setBackgroundColor(int color){
        mDialogContainer.setBackgroundColor(color);
    }

    public void setBackgroundResource(int resid){
        mDialogContainer.setBackgroundResource(resid);
    }




    /**
     * Each call builds a new view, and the field keeps only the latest one. Its margins are 20
     * units left and 10 right, the mirror of the positive button.
     */
    public void setNegativeButton(String label, View.OnClickListener listener) {
        mNegativeButton = new TextView(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                0,
                mBtnHeight);
        layoutParams.weight = 1;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.setMargins(px_20, 0, px_10, 0);
        mNegativeButton.setLayoutParams(layoutParams);
        mNegativeButton.setTextColor(mContext.getResources().getColor(R.color.button_text_color));
        // This gray is provisional: updateButtonBackground() resets it by index, and turns a lone
        // negative button blue.
        mNegativeButton.setBackgroundResource(R.drawable.gray_button_background);
        mNegativeButton.setGravity(Gravity.CENTER);
        // Inserting at index 0 keeps the negative button leftmost even when the positive button
        // was added first.
        if(mButtonLayout.getChildCount() > 0) {
            mButtonLayout.addView(mNegativeButton, 0);
        }else {
            mButtonLayout.addView(mNegativeButton);
        }
        mNegativeButton.setText(label);
        mNegativeButton.setOnClickListener(listener);
    }


    /**
     * updateButtonBackground(), run by show() and getCustomView(), reassigns backgrounds by index.
     * A background set here before those calls is therefore replaced by the index rule.
     */
    public void setPositiveButtonEnabled(boolean enabled){
        if(mPositiveButton != null){
            mPositiveButton.setEnabled(enabled);
            mPositiveButton.setBackgroundResource(enabled?R.drawable.blue_button_background:R.drawable.gray_button_background);
        }
    }

    /**
     * Does nothing until setPositiveButton() has created the button.
     */
    public void setPostiveButtonText(String name){
        if(mPositiveButton != null){
            mPositiveButton.setText(name);
        }
    }


    /**
     * Colours buttons only by their index in the row, whatever kind they are. With two buttons,
     * left is gray and right is blue; with three, only the rightmost is blue. Any other count
     * keeps its current backgrounds. For example, after setNegativeButton and setPositiveButton
     * the row is [negative, positive], giving gray then blue.
     */
    private void updateButtonBackground(){
        // 根据button设置按钮的背景（若白色或者灰色、若蓝色）
        int childCount = mButtonLayout.getChildCount();
        if (childCount == 1) {
            // A lone button gets new layout params with 20-unit margins on both sides, replacing
            // the uneven margins it was created with.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    0,
                    mBtnHeight);
            layoutParams.weight = 1;
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.setMargins(px_20, 0, px_20, 0);
            mButtonLayout.getChildAt(0).setLayoutParams(layoutParams);
            mButtonLayout.getChildAt(0).setBackgroundResource(R.drawable.blue_button_background);
        } else if (childCount == 2) {
            mButtonLayout.getChildAt(0).setBackgroundResource(R.drawable.gray_button_background); // 左边固定灰色
            mButtonLayout.getChildAt(1).setBackgroundResource(R.drawable.blue_button_background); // 右边蓝色
        } else if (childCount == 3) {
            mButtonLayout.getChildAt(0).setBackgroundResource(R.drawable.gray_button_background); // 左边固定灰色
            mButtonLayout.getChildAt(1).setBackgroundResource(R.drawable.gray_button_background); // 中间灰色
            mButtonLayout.getChildAt(2).setBackgroundResource(R.drawable.blue_button_background); // 右边蓝色
        }

        // The row is hidden when empty, so a dialog without buttons keeps no space for it.
        if(childCount > 0){
            mButtonLayout.setVisibility(View.VISIBLE);
        }else{
            mButtonLayout.setVisibility(View.GONE);
        }
    }

    public void setPositiveButton(String label,
                                  View.OnClickListener listener) {
        // The positive view is created once and then reused, so later calls only update its text,
        // listener and background.
        if(mPositiveButton == null){
            mPositiveButton = new TextView(mContext);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    0,
                    mBtnHeight);
            layoutParams.weight = 1;
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.setMargins(px_10, 0, px_20, 0);
            mPositiveButton.setTextColor(mContext.getResources().getColor(R.color.white));
            mPositiveButton.setLayoutParams(layoutParams);
            mPositiveButton.setGravity(Gravity.CENTER);

            // Index 1 puts it right of an existing negative button, and with an empty row it is
            // simply appended.
            if(mButtonLayout.getChildCount() > 0) {
                mButtonLayout.addView(mPositiveButton, 1);
            }else {
                mButtonLayout.addView(mPositiveButton);
            }
        }
        // Reset to blue on every call, undoing a gray set by setPositiveButtonEnabled(false).
        mPositiveButton.setBackgroundResource(R.drawable.blue_button_background);
        mPositiveButton.setText(label);
        mPositiveButton.setOnClickListener(listener);
    }

    /**
     * 中间的按钮
     */
    public void setNeutralButton(String costomPositiveBtnLabel, View.OnClickListener costomPositiveBtnClickListener) {
        // Only creates and configures the view; it is not added to the row here. show() inserts it
        // between the negative and positive buttons, and only when all three are set.
        if(mNeutralButton == null){
            mNeutralButton = new TextView(mContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    0,
                    mBtnHeight);
            layoutParams.weight = 1;
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.setMargins(px_10, 0, px_20, 0);
            mNeutralButton.setTextColor(mContext.getResources().getColor(R.color.button_text_color));
            mNeutralButton.setLayoutParams(layoutParams);
            mNeutralButton.setGravity(Gravity.CENTER);
        }
        mNeutralButton.setBackgroundResource(R.drawable.gray_button_background);
        mNeutralButton.setText(costomPositiveBtnLabel);
        mNeutralButton.setOnClickListener(costomPositiveBtnClickListener);
    }

    /**
     * 根据按钮的设置决定是否添加中间的按钮
     */
    private void checkAndAddNeutralButton(){
        //　　如果设置三个按钮（左，中，右），则添加中间按钮
        int buttonCount = 0;
        // Counts the three button fields. The neutral view goes in at index 1 only when all three
        // exist and it has no parent yet, so repeated show() calls do not add it twice. For
        // example, with negative, neutral and positive set, the row becomes [negative, neutral,
        // positive], coloured gray, gray, blue.
        if(mNegativeButton != null){
            buttonCount++;
        }
        if(mNeutralButton != null){
            buttonCount++;
        }

        if(mPositiveButton != null){
            buttonCount++;
        }

        if(buttonCount == 3 && mNeutralButton.getParent() == null){
            mButtonLayout.addView(mNeutralButton,1);
        }

    }

    /**
     * 关闭dialog
     */
    public void dismiss() {
        if (mCreateDialog) {
            // mContext is null once a dismiss has begun, so a second call skips the animation and
            // dismisses at once.
            if (mContext == null) {
                if (mAlterDialog != null) {
                    mAlterDialog.dismiss();
                }
                return;
            }
            Animation anim = (AnimationSet) AnimLoader.loadAnimation(mContext,
                    R.anim.modal_out);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Cleared before the posted dismiss, so any dismiss() call in between takes
                    // the direct path.
                    mContext = null;
                    // Posting defers the dismiss to a later turn of the view's message loop
                    // instead of running it inside the animation callback.
                    mCustomView.post(new Runnable() {

                        @Override
                        public void run() {
                            mAlterDialog.dismiss();
                        }
                    });
                }
            });
            if (animation) {
                if (mCustomView != null) {
                    mCustomView.startAnimation(anim);
                }
            } else { // 不显示动画直接关闭dialog
                // Without animation, mContext is still cleared so that state matches the animated
                // path.
                mContext = null;
                if (mAlterDialog != null) {
                    mAlterDialog.dismiss();

                }
            }
        }
    }

    public boolean isDismiss() {
        // True when no dialog exists or it is not showing, so an instance without a dialog always
        // counts as dismissed. isShowing() is its exact negation.
        return mAlterDialog == null || !mAlterDialog.isShowing();
    }

    /**
     * 获取dialog是否显示状态
     */
    public boolean isShowing(){
        return mAlterDialog != null && mAlterDialog.isShowing();
    }


    public void cleanButton() {
        // Nulling the fields lets later button setters create fresh views; a neutral view that was
        // never inserted is simply dropped.
        mButtonLayout.removeAllViews();
        mPositiveButton = null;
        mNeutralButton = null;
        mNegativeButton = null;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mAlterDialog.setOnCancelListener(listener);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mAlterDialog.setOnDismissListener(listener);
    }

}
