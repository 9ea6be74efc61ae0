/*
 * Shows one EditText that is pre-filled with a value, has a hint and may have a character limit,
 * and exposes the typed text through getText. newInstance stores every input in the argument
 * bundle under the same keys the hosting activity reads from its intent. onCreate copies them into
 * fields, onCreateView applies them to the EditText, and onActivityCreated pushes the three title
 * texts to the host. The host must be an AccountTitleBarBaseActivity.
 */
package com.alibaba.alimei.activity.setup.settings;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.alimei.activity.ActivityUtils;
import com.alibaba.cloudmail.activity.setup.AccountTitleBarBaseActivity;
import com.alibaba.alimei.fragment.AbsBaseFragment;
import com.alibaba.cloudmail.R;

public class SettingsEditTextFragment extends AbsBaseFragment {

    private String titleBack;
    private String titleInfo;
    private String titleNext;
    private String hint;
    private String value;
    /**
     * -1 or 0 means no limit; any other value installs a LengthFilter of that size.
     */
    private int maxLength = -1;
    private EditText editText;

    public static SettingsEditTextFragment newInstance(String titleBack, String titleInfo, String titleNext, String hint, String value, int maxLength) {
        Bundle bundle = new Bundle();
        bundle.putString("AccountTitleBarBaseActivity.title_back", titleBack);
        bundle.putString("AccountTitleBarBaseActivity.title_info", titleInfo);
        bundle.putString("AccountTitleBarBaseActivity.title_next", titleNext);
        bundle.putString("SettingsListActivity.hint", hint);
        bundle.putString("SettingsListActivity.value", value);
        bundle.putInt("SettingsListActivity.length", maxLength);
        SettingsEditTextFragment fragment = new SettingsEditTextFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadArguments();
    }

    /**
     * With no arguments the host activity is finished and the fields keep their defaults.
     */
    private void loadArguments() {
        Bundle arguments = getArguments();

        if (arguments == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            if (arguments != null) {
                titleBack =
                        arguments.getString("AccountTitleBarBaseActivity.title_back");
                titleInfo =
                        arguments.getString("AccountTitleBarBaseActivity.title_info");
                titleInfo =
                        arguments.getString("AccountTitleBarBaseActivity.title_info");
                titleNext =
                        arguments.getString("AccountTitleBarBaseActivity.title_next");

                // Empty and missing next-titles are both stored as null, as in the hosting
                // activity.
                if (TextUtils.isEmpty(titleNext)) {
                    titleNext = null;
                }

                hint = arguments.getString("SettingsListActivity.hint");
                value = arguments.getString("SettingsListActivity.value");
                // Falls back to -1, meaning no limit, when the key is absent.
                maxLength = arguments.getInt("SettingsListActivity.length", -1);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.settings_edittext_fragment, container, false);
        editText = (EditText) ActivityUtils.findView(rootView, R.id.edit_text);
        editText.setHint(hint);
        editText.setSelection(editText.length());

        if (maxLength != -1 && maxLength != 0) {
            // The filter is installed before setText below, so it also trims the preset value:
            // with maxLength 10, a 15-character value shows only its first 10 characters.
            editText.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(maxLength) });
        }

        editText.setText(value);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The titles go to the host only once its activity is created; the cast throws
        // ClassCastException for any host that is not an AccountTitleBarBaseActivity.
        super.onActivityCreated(savedInstanceState);
        ((AccountTitleBarBaseActivity) getActivity()).setTitleBarTexts(titleBack, titleInfo, titleNext);
    }

    /**
     * Reads the live EditText content, so this is valid only after onCreateView has run.
     */
    public String getText() {
        return editText.getText().toString();
    }
}
