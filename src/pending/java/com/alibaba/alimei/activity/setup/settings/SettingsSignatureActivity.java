/*
 * Opens a signature editor by placing a SignatureFragment in the settings container with a fixed
 * title. On back, it collects the account settings the fragment holds, returns them as a
 * parcelable list under SettingsListActivity.VALUE, and then finishes with a slide animation.
 */
package com.alibaba.alimei.activity.setup.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.alibaba.alimei.activity.setup.AccountTitleBarBaseActivity;
import com.alibaba.alimei.activity.setup.settings.fragment.SignatureFragment;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.cloudmail.R;

import java.util.ArrayList;

public class SettingsSignatureActivity extends AccountTitleBarBaseActivity {
    /**
     * Passes the three title extras, which onCreate reads, although the title bar is then set from
     * a string resource.
     */
    public static void start(Activity activity, int requestCode,
                             String title_back, String title_info, String title_next) {
        Intent intent = new Intent(activity, SettingsSignatureActivity.class);

        intent.putExtra("AccountTitleBarBaseActivity.title_back", title_back);
        intent.putExtra("AccountTitleBarBaseActivity.title_info", title_info);
        intent.putExtra("AccountTitleBarBaseActivity.title_next", title_next);

        activity.startActivityForResult(intent, requestCode);
    }

    private SignatureFragment signatureFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.overridePendingTransition(R.anim.slide_left_enter, R.anim.no_slide);
        setContentView(R.layout.settings_fragment_container);

        // Init title bar
        initTitleBar();

        Intent intent = getIntent();
        String leftTitle = intent.getStringExtra("AccountTitleBarBaseActivity.title_back");
        String centerTitle = intent.getStringExtra("AccountTitleBarBaseActivity.title_info");
        String rightTitle = intent.getStringExtra("AccountTitleBarBaseActivity.title_next");

        // 能否输入为空
        rightTitle = TextUtils.isEmpty(rightTitle) ? "" : rightTitle;

        String hint = intent.getStringExtra("SettingsListActivity.hint");
        String value = intent.getStringExtra(SettingsListActivity.VALUE);

        int length = intent.getIntExtra("SettingsListActivity.length", -1);

        // The title bar always shows the signature string, whatever titles the intent carried.
        this.setTitleBarTexts(" ", getResources().getString(R.string.alm_settings_signature), null);

        signatureFragment = SignatureFragment.newInstance();
        FragmentManager fragMgr = getSupportFragmentManager();
        FragmentTransaction transaction = fragMgr.beginTransaction();
        transaction.replace(R.id.fragment_placeholder, signatureFragment);
        transaction.commit();
    }

    @Override
    public void onBackClick() {
        onBackPressed();
    }

    /**
     * signatureFragment is created in onCreate, so it exists by the time the user goes back; the
     * result is set before super.onBackPressed finishes the activity.
     */
    @Override
    public void onBackPressed() {
        ArrayList<UserAccountModel> accounts = signatureFragment.collectAccountSettings();
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra(SettingsListActivity.VALUE, accounts);
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
       // Uses a different exit animation from the other settings screens, which use no_slide with
       // slide_left_exit.
       this.overridePendingTransition(R.anim.slide_right_enter, R.anim.slide_left_exit);
    }
}
