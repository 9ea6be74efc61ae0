package com.alibaba.mail.base.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.alibaba.mail.base.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import app.resource.IdRes;

/**
 * Preview of the items that a screen hands over in "extra_preview_data_list", opened at
 * "extra_index". An item that is no image gets the subclass's own fragment for it; images (or an
 * item with no own fragment) are paged in the list fragment over the images of the list, which is
 * the filter mode.
 */
public abstract class BasePreviewActivity<T extends Parcelable> extends BaseActivity {

    private boolean filterMode;

    protected abstract List<T> getPreviewList();

    protected abstract String getMimeType(T data);

    protected abstract BaseFragment createFragmentList(List<T> list, int index, boolean forbiddenSave);

    protected abstract BaseFragment createDataFragment(T data);

    /** True while the list fragment pages the images of the list. */
    protected boolean isFilterMode() {
        return filterMode;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<T> items = getPreviewList();
        if (items == null || items.isEmpty()) {
            finish();
            return;
        }
        Intent intent = getIntent();
        int index = intent.getIntExtra("extra_index", 0);
        if (index < 0 || index >= items.size()) {
            index = 0;
        }
        T selected = items.get(index);
        BaseFragment fragment = isImage(selected) ? null : createDataFragment(selected);
        if (fragment == null) {
            List<T> images = new ArrayList<>();
            int position = 0;
            for (T item : items) {
                if (item == selected) {
                    position = images.size();
                }
                if (item == selected || isImage(item)) {
                    images.add(item);
                }
            }
            filterMode = true;
            fragment = createFragmentList(images, position,
                    intent.getBooleanExtra("extra_preview_forbidden_save", false));
        }
        FrameLayout container = new FrameLayout(this);
        container.setId(IdRes.fragmentContainer);
        setContentView(container);
        getSupportFragmentManager().beginTransaction()
                .replace(IdRes.fragmentContainer, fragment)
                .commitAllowingStateLoss();
    }

    private boolean isImage(T item) {
        String mimeType = getMimeType(item);
        return mimeType != null && mimeType.startsWith("image/");
    }
}
