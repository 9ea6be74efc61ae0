/*
 * Shows a centered recording bubble. The bubble switches between a recording layout and a cancel
 * layout, draws a volume level on two icons, and shows either a hint or a countdown text. The
 * constructor inflates the layout once and sets it as the window content. show resets the text to
 * the full recording time and displays the bubble. While it is visible, callers feed setAmplitude,
 * setLeftTime and showCancelImage, and they close it with dismiss. getBottomLocation returns a
 * screen point just below the bubble.
 */
package com.alibaba.openim.demo.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.openim.demo.R;

/**
 * 录音气泡
 */
public class RecordPopupWindow {
    private static final String TAG = "RecordPopupWindow";
    /**
     * Full recording time in seconds; show passes it to setLeftTime, so a fresh bubble starts with
     * the slide-up hint.
     */
    public static final int DEFALUT_MAX_RECORD_TIME = 60;
    /**
     * Extra distance in dp that getBottomLocation adds below the bubble.
     */
    private static final int DEFAULT_PADDING = 50;
    private static final int SHOW_LEFT_TIME = 10;
    private Context mContext;
    private PopupWindow mPopupWindow;
    private View mRootView;
    /**
     * 录音状态布局
     */
    private View mRecordLayout;
    /**
     * 取消状态布局
     */
    private View mCancelLayout;
    /**
     * 音量图标
     */
    private ImageView mVolumnLeftView;
    /**
     * 音量图标
     */
    private ImageView mVolumnRightView;
    private TextView mRecordDescriptionView;

    public RecordPopupWindow(Context context) {
        mContext = context;
        mPopupWindow = new PopupWindow(context);
        mRootView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.edu_record_layout, null);


        //layout 默认分为录音状态和取消状态
        mRecordLayout = mRootView.findViewById(R.id.record_layout);
        mCancelLayout = mRootView.findViewById(R.id.cancel_record_layout);

        //音量
        mVolumnLeftView = (ImageView) mRootView.findViewById(R.id.volumn_left);
        mVolumnRightView = (ImageView) mRootView.findViewById(R.id.volumn_right);
        mRecordDescriptionView = (TextView) mRootView.findViewById(R.id.record_description);

        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mRootView.setLayoutParams(param);
        mPopupWindow.setContentView(mRootView);
    }

    /**
     * 展示气泡
     */
    public void show(View parentView) {
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setContentView(mRootView);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        // Measures the content so that getBottomLocation can read a measured height after the
        // bubble is shown.
        mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLeftTime(DEFALUT_MAX_RECORD_TIME);
        mPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    /**
     * 关闭气泡
     */
    public void dismiss() {
        // Does nothing when the window is not showing, and ignores an IllegalArgumentException
        // thrown by dismiss.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            try {
                mPopupWindow.dismiss();
            } catch (IllegalArgumentException e) {
                // 忽略异常
            }
        }
    }

    /**
     * 气泡离底部位置 UI相关
     */
    public int[] getBottomLocation(int[] filledLocation) {
        if (mRootView != null) {
            // The cast applies after the multiply, so density 1.5 gives 1.5 * 50 = 75px.
            int padding = (int) (mContext.getApplicationContext().getResources().getDisplayMetrics().density * DEFAULT_PADDING);
            mRootView.getLocationOnScreen(filledLocation);
            // For example, with a top y of 400, a measured height of 200 and density 1.5 (75px
            // padding), y becomes 675.
            filledLocation[1] += (padding + mRootView.getMeasuredHeight());
        }
        return filledLocation;
    }

    public void setAmplitude(double volumn) {
        int volumnResId;
        // The fraction is dropped before matching, so 3.9 counts as 3 and picks the second image.
        // Any value above 7 reuses the same image as 6 and 7.
        switch ((int) volumn) {
            case 0:
            case 1:
                //第一格，两格
                volumnResId = R.drawable.edu_volumn_0;
                break;
            case 2:
            case 3:
                //第二格，三格
                volumnResId = R.drawable.edu_volumn_1;
                break;
            case 4:
            case 5:
                //第三格。四格
                volumnResId = R.drawable.edu_volumn_2;
                break;
            case 6:
            case 7:
                //第四格，五格
                volumnResId = R.drawable.edu_volumn_3;
                break;
            default:
                //最后一格，大于7
                volumnResId = R.drawable.edu_volumn_3;
                break;
        }

        // Both icons always show the same level.
        mVolumnLeftView.setImageResource(volumnResId);
        mVolumnRightView.setImageResource(volumnResId);
    }

    /**
     * 显示可取消图标
     */
    public void showCancelImage(boolean isCancel) {
        // Only one of the two layouts is visible at a time; GONE also removes the hidden one's
        // space from the layout.
        View showLayoutView = isCancel ? mCancelLayout : mRecordLayout;
        View hideLayoutView = isCancel ? mRecordLayout : mCancelLayout;
        showLayoutView.setVisibility(View.VISIBLE);
        hideLayoutView.setVisibility(View.GONE);
    }

    //max 60s. second left
    public void setLeftTime(int second) {
        Log.d(TAG, "second = " + second);

        // Vibrates for 50 ms only when the value is exactly 10, so a once-per-second countdown
        // buzzes a single time.
        if (second == 10) {
            Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(50);
        }
        // At ten seconds or fewer, the text is the format string filled with the number as a
        // string, for example "7". Above ten it shows the slide-up hint instead.
        if (second <= 10) {
            mRecordDescriptionView.setText(String.format(mContext.getString(R.string.edu_audio_left_time_format), String.valueOf(second)));
        } else {
            mRecordDescriptionView.setText(R.string.edu_audio_pop_slide_up);
        }
    }
}
