/*
 * Hosts one text-editing fragment for a settings value and hands the edited text back to the
 * caller as the activity result. The caller passes title texts, a hint, the current value and an
 * optional maximum length as intent extras. They go unchanged to SettingsEditTextFragment, except
 * that an empty next-title becomes null. Leaving by the back key or the title-bar back button
 * always reports RESULT_OK with the fragment's current text, so going back is how an edit is
 * saved.
 */
package com.alibaba.alimei.activity.setup.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.alibaba.cloudmail.activity.setup.AccountTitleBarBaseActivity;
import com.alibaba.cloudmail.R;

/*
 * 编辑文本的页面
 */
public class SettingsEditTextActivity extends AccountTitleBarBaseActivity {

    /**
     * Created in onCreate; onBackPressed reads the text from it, so it must exist before any back
     * event.
     */
    private SettingsEditTextFragment editFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_left_enter, R.anim.no_slide);
        setContentView(R.layout.settings_fragment_container);
        bindTitleBar();

        Intent intent = getIntent();

        String titleBack = intent.getStringExtra("AccountTitleBarBaseActivity.title_back");
        String titleInfo = intent.getStringExtra("AccountTitleBarBaseActivity.title_info");
        String titleNext = intent.getStringExtra("AccountTitleBarBaseActivity.title_next");
        String hint = intent.getStringExtra("SettingsListActivity.hint");
        String value = intent.getStringExtra("SettingsListActivity.value");
        // -1 when the extra is absent; the fragment treats both -1 and 0 as "no length limit".
        int length = intent.getIntExtra("SettingsListActivity.length", -1);

        if (TextUtils.isEmpty(titleNext)) {
            // Empty and missing next-titles are both passed on as null.
            titleNext = null;
        }

        editFragment = SettingsEditTextFragment.newInstance(titleBack, titleInfo, titleNext, hint, value, length);
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.replace(R.id.fragmentContainer, editFragment);
        tx.commit();
    }

    @Override
    public void onBackClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        String text = editFragment.getText();
        Intent intent = new Intent();
        intent.putExtra("SettingsListActivity.value", text);
        // The result is set before super.onBackPressed finishes the activity, because a result set
        // after finishing does not reach the caller.
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
        // Called after the finish so that this pair replaces the default exit animation.
        overridePendingTransition(R.anim.slide_right_enter, R.anim.slide_left_exit);
    }
}
