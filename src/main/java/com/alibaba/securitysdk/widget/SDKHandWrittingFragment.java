/*
 * Hosts a SignatureView that either enrolls (SAMPLE) or verifies (IDENTIFY), depending on the
 * authStep argument. onAttach requires the activity to implement
 * SDKLocusFragment.OnInputCompleteListener, onCreate reads the arguments, and onCreateView
 * inflates the layout and configures the view through initView. Each finished input reaches the
 * callback, which updates the hint through one of two setSignaturePrompt overloads. On result code
 * 8 or 6 the callback also records auth type 1 and notifies the listener. The locus error counter
 * in SDKDbHelper is shared with SDKLocusFragment and caps verification at five failures.
 */
package com.alibaba.securitysdk.widget;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.securitysdk.activity.SDKAuthActivity;
import com.alibaba.securitysdk.common.SDKGlobal;
import com.alibaba.securitysdk.common.SDKResource;
import com.alibaba.securitysdk.db.SDKDbHelper;
import com.alipay.mobile.security.api.SignatureCallback;
import com.alipay.mobile.security.api.SignatureView;
import com.alipay.mobile.security.api.a;
import com.alipay.mobile.security.api.b;
import com.alipay.mobile.security.api.c;

public class SDKHandWrittingFragment extends Fragment {
    private TextView tvHint = null;
    private SignatureView mSignatureView;
    /**
     * Starts as SAMPLE; onCreate overwrites it from the arguments.
     */
    private c authStep = c.SAMPLE;
    private SDKLocusFragment.OnInputCompleteListener mListener;
    /**
     * Both flags only replace the hint text in onCreateView, and if both are true isChangePassword
     * wins because it is applied second.
     */
    private boolean isChanngeNew = false;
    private boolean isChangePassword = false;

    /**
     * The bundle must be non-null, because onCreate reads getArguments() without a check; authStep
     * 0 selects SAMPLE and any other int selects IDENTIFY.
     */
    public static SDKHandWrittingFragment getInstance(Bundle args) {
        SDKHandWrittingFragment fragment = new SDKHandWrittingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Failing at attach time guarantees mListener is set before any signature callback can
        // fire.
        if (!(activity instanceof SDKLocusFragment.OnInputCompleteListener)) {
            throw new ClassCastException("activiyt must be OnInputCompleteListener");
        }
        mListener = (SDKLocusFragment.OnInputCompleteListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // A missing authStep key reads as 0 and therefore means SAMPLE.
        authStep = bundle.getInt("authStep") == 0 ? c.SAMPLE : c.IDENTIFY;
        isChanngeNew = bundle.getBoolean("isChanngeNew", false);
        isChangePassword = bundle.getBoolean("isChangePassword", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(SDKResource.getLayout(getActivity(),"sdk_handwritting_fragment"),container,false);

        tvHint = (TextView) rootView.findViewById(SDKResource.getId(getActivity(),"tv_hint"));
        mSignatureView = (SignatureView)rootView.findViewById(SDKResource.getId(getActivity(),"signature_view"));
        // initView writes the default prompt first, so the change-flag hints below can overwrite
        // it.
        initView(authStep);
        if(isChanngeNew){
            tvHint.setText(SDKResource.getString(getActivity(), "sdk_title_handwritting_channge_new"));
        }
        if(isChangePassword){
            tvHint.setText(SDKResource.getString(getActivity(), "sdk_title_handwritting_channge_old"));
        }
        return rootView;
    }

    /**
     * Builds the view's config from the stored emp id, the password level code from SDKGlobal and
     * the given step, passes it to the view, then registers callback; the view must already be
     * found in the inflated layout.
     */
    private void initView(c step) {
        a signatureConfig = new a();
        signatureConfig.a = SDKDbHelper.getInstance().getEmpId();
        signatureConfig.c_3 = SDKGlobal.getInstance().getPasswordConfig().getLevel().getCode();
        signatureConfig.b = step;
        mSignatureView.a(signatureConfig);
        mSignatureView.setSignatureCallback(callback);
        // 提示语初始化
        if (c.SAMPLE == step) {
            tvHint.setText(SDKResource.getResourceId(getActivity(), SDKResource.ResType.string, "handwrite_sample_first_prompt"));
        } else {
            tvHint.setText(SDKResource.getResourceId(getActivity(),SDKResource.ResType.string, "handwrite_identify_title"));
        }
    }

    /**
     * result.a chooses the hint overload: SAMPLE passes only result.c, while IDENTIFY also passes
     * result.d, which that overload does not read.
     */
    private SignatureCallback callback = new SignatureCallback() {
        @Override
        public void writeCompleted(b result) {
            switch (result.a) {
                case SAMPLE://设置密码
                    SDKHandWrittingFragment.this.setSignaturePrompt(result.c);
                    break;
                case IDENTIFY: //验证密码
                    SDKHandWrittingFragment.this.setSignaturePrompt(result.c,result.d);
                    break;
                default:
                    break;
            }

            // 8: 验证成功, 6: 设置成功
            if(8 == result.c || 6 == result.c){
                // Only for codes 8 and 6: the view's a() runs, then auth type 1 is stored before
                // the listener is notified, so the saved type is already in place when the host
                // reacts.
                mSignatureView.a();
                SDKDbHelper.getInstance().saveAuthType(SDKAuthActivity.AuthType.valueOf(1));
                mListener.onComplete(result.a,result.c);
            }
        }
    };

    /**
     * Hint for IDENTIFY results. Code 8 resets the shared error count to 0. Code 7 increments it:
     * a stored 2 becomes 3, still under 5, so the hint shows 5 - 3 = 2 tries left and 3 is saved.
     * A stored 4 becomes 5, which skips the save and reports IDENTIFY with 7 to the listener while
     * hintStr stays empty.
     */
    private void setSignaturePrompt(int resultCode,int resultDetail) {
        // getResources() needs an attached activity, so a detached fragment leaves the hint
        // untouched.
        if(getActivity() == null) return;
        try{
            String hintStr = "";
            switch (resultCode) {
                case 0: // 首次设置
                    hintStr = getResources().getString(SDKResource.getString(getActivity(),"handwrite_sample_first_prompt"));
                    break;
                case 8: //密码验证成功
                    hintStr = getResources().getString(SDKResource.getString(getActivity(),"handwrite_identify_success"));
                    SDKDbHelper.getInstance().setLocusErrorNum(0);
                    break;
                case 7: //密码验证失败
                    int checkedLocusErrorNum = SDKDbHelper.getInstance().getLocusErrorNum();
                    checkedLocusErrorNum = checkedLocusErrorNum + 1;
                    if(checkedLocusErrorNum < 5){
                        hintStr = getResources().getString(SDKResource.getString(getActivity(), "handwrite_identify_error_format"), (5 - checkedLocusErrorNum));
                        SDKDbHelper.getInstance().setLocusErrorNum(checkedLocusErrorNum);
                    } else {//密码错误5次
                        mListener.onComplete(c.IDENTIFY, 7);
                    }
                    break;
                default:
                    break;
            }
            // Unlisted codes and the fifth-failure path set the hint to an empty string.
            tvHint.setText(hintStr);
        }catch (Exception e){

        }
    }

    /**
     * Hint for SAMPLE results; codes 1 and 4 share the second-entry prompt. Code 6 resets the
     * shared error count and saves the literal "1" through saveFocusPassword, whereas the pattern
     * fragment saves the pattern string itself.
     */
    private void setSignaturePrompt(int resultCode) {
        if(getActivity() == null) return;
        try{
            String hintStr = "";
            switch (resultCode) {
                case 0: // 首次设置
                    hintStr = getResources().getString(SDKResource.getString(getActivity(),"handwrite_sample_first_prompt"));
                    break;
                case 1: // 第二次输入
                    hintStr = getResources().getString(SDKResource.getString(getActivity(),"handwrite_sample_second_prompt"));
                    break;
                case 4: // 第二次重试
                    hintStr = getResources().getString(SDKResource.getString(getActivity(),"handwrite_sample_second_prompt"));
                    break;
                case 5: // 两次密码不匹配
                    hintStr = getResources().getString(SDKResource.getString(getActivity(),"handwrite_sample_second_error_prompt"));
                    break;
                case 2: // 太简单
                    hintStr = getResources().getString(SDKResource.getString(getActivity(),"handwrite_sample_too_simple_prompt"));
                    break;
                case 3: // 太复杂
                    hintStr = getResources().getString(SDKResource.getString(getActivity(),"handwrite_sample_too_complex_prompt"));
                    break;
                case 6: //密码设置成功
                    hintStr = getResources().getString(SDKResource.getString(getActivity(),"handwrite_sample_second_success_prompt"));
                    SDKDbHelper.getInstance().setLocusErrorNum(0);
                    SDKDbHelper.getInstance().saveFocusPassword("1");
                    break;
                default:
                    break;
            }
            tvHint.setText(hintStr);
        }catch (Exception e){

        }
    }
}
