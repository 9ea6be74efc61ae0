/*
 * Collects a LocusPassWordView pattern, either to set a new one (SAMPLE) or to check it against
 * the saved one (IDENTIFY), as chosen by the authStep argument. It also declares
 * OnInputCompleteListener, which the host activity must implement and which this fragment and
 * SDKHandWrittingFragment both call with a step and a result code. Setting a pattern needs two
 * matching entries, tracked by inputCount and inputPasswd. Verifying shares the SDKDbHelper locus
 * error counter with the handwriting fragment, allowing four recoverable failures before it
 * reports code 7.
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
import com.alibaba.securitysdk.common.SDKResource;
import com.alibaba.securitysdk.db.SDKDbHelper;
import com.alipay.mobile.security.api.c;

public class SDKLocusFragment extends Fragment {
    private TextView tvHint = null;
    private LocusPassWordView lpwView = null;
    private c authStep = c.SAMPLE;
    private OnInputCompleteListener mListener;
    /**
     * 0 while waiting for the first pattern and 1 while waiting for the confirmation; a mismatch
     * resets it to 0.
     */
    private int inputCount = 0;
    /**
     * Holds the first accepted pattern until the confirmation is compared; it lives only in
     * memory, so a recreated fragment starts over.
     */
    private String inputPasswd = null;
    private boolean isChanngeNew = false;
    private boolean isChangePassword = false;
    public static SDKLocusFragment getInstance(Bundle args) {
        SDKLocusFragment fragment = new SDKLocusFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof OnInputCompleteListener)) {
            throw new ClassCastException("activiyt must be OnInputCompleteListener");
        }
        mListener = (OnInputCompleteListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        authStep = bundle.getInt("authStep") == 0 ? c.SAMPLE : c.IDENTIFY;
        isChanngeNew = bundle.getBoolean("isChanngeNew", false) ;
        isChangePassword = bundle.getBoolean("isChangePassword", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(SDKResource.getLayout(getActivity(),"sdk_locus_fragment"),container,false);

        tvHint = (TextView) rootView.findViewById(SDKResource.getId(getActivity(),"tv_hint"));
        lpwView = (LocusPassWordView) rootView.findViewById(SDKResource.getId(getActivity(),"mLocusPassWordView"));
        lpwView.setOnCompleteListener(onCompleteListener);
        // When both flags are set, isChangePassword's hint wins because it is applied second.
        if(isChanngeNew){
            tvHint.setText(SDKResource.getString(getActivity(), "sdk_title_locus_channge_new"));
        }
        if(isChangePassword){
            tvHint.setText(SDKResource.getString(getActivity(), "sdk_title_locus_channge_old"));
        }
        return rootView;
    }

    /**
     * The calls in this file pass a result code of 6, 7 or 8 as the single value; the handwriting
     * fragment passes result.c.
     */
    public interface OnInputCompleteListener {
        void onComplete(c type, Object... values);
    }
    private LocusPassWordView.OnCompleteListener onCompleteListener = new LocusPassWordView.OnCompleteListener() {
        @Override
        public void onComplete(String password) {
            // Touch is disabled on every completion and re-enabled only on paths that expect
            // another attempt, so success and the fifth failure leave it off.
            lpwView.disableTouch();
            switch (authStep) {
                case SAMPLE:
                    if (inputCount == 0) {
                        // A first entry shorter than 7 characters is rejected without advancing
                        // inputCount or touching the error counter.
                        if (password.length() < 7) {
                            tvHint.setText(SDKResource.getResourceId(getActivity(),SDKResource.ResType.string, "sdk_set_local_passwd_short"));

                            lpwView.error();
                            lpwView.clearPassword();
                            lpwView.enableTouch();
                        } else {
                            inputCount++;
                            inputPasswd = password;
                            lpwView.clearPassword();
                            lpwView.enableTouch();
                            tvHint.setText(SDKResource.getResourceId(getActivity(), SDKResource.ResType.string, "sdk_set_local_passwd_2th"));
                        }

                    } else {
                        // On a match, the pattern is saved, the error count cleared, auth type 0
                        // stored and SAMPLE with 6 reported; on a mismatch, entry restarts from
                        // the first pattern.
                        if (password.equals(inputPasswd)) {
                            SDKDbHelper.getInstance().saveFocusPassword(inputPasswd);
                            SDKDbHelper.getInstance().setLocusErrorNum(0);

                            tvHint.setText(SDKResource.getResourceId(getActivity(),SDKResource.ResType.string, "sdk_set_local_passwd_success"));
                            SDKDbHelper.getInstance().saveAuthType(SDKAuthActivity.AuthType.valueOf(0));
                            mListener.onComplete(c.SAMPLE, 6);
                        } else {
                            inputCount = 0;
                            inputPasswd = null;
                            lpwView.error();
                            lpwView.clearPassword();
                            lpwView.enableTouch();
                            tvHint.setText(SDKResource.getResourceId(getActivity(),SDKResource.ResType.string, "sdk_set_local_passwd_notmatch"));
                        }
                    }
                    break;
                case IDENTIFY: //验证密码
                    // On success, the count resets and the activity is finished before the
                    // listener is told IDENTIFY with 8.
                    if (lpwView.verifyPassword(password)) {
                        SDKDbHelper.getInstance().setLocusErrorNum(0);
                        getActivity().finish();
                        mListener.onComplete(c.IDENTIFY, 8);
                    } else {
                        int failCount = SDKDbHelper.getInstance().getLocusErrorNum();

                        // For example, a stored 3 becomes 4, which is under 5, so it is saved and
                        // the hint shows 1 try left; a stored 4 becomes 5, which is not saved and
                        // reports IDENTIFY with 7 instead.
                        failCount = failCount + 1;
                        if (failCount < 5) {
                            SDKDbHelper.getInstance().setLocusErrorNum(failCount);
                            lpwView.error();
                            lpwView.clearPassword();
                            lpwView.enableTouch();
                            // getString formats the remaining tries, 5 - failCount, into the
                            // sdk_fail_times text.
                            tvHint.setText(getString(SDKResource.getString(getActivity(), "sdk_fail_times"), (5 - failCount)));
                        } else {
                            mListener.onComplete(c.IDENTIFY, 7);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };
}
