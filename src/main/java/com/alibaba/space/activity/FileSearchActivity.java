/*
 * Opens the search screen of one space. start passes the account name, target and permission as
 * extras. onCreate hands them to a new FileSearchFrament in the layout's fragment container. Every
 * edit of the search box then sends the trimmed text to that fragment's search.
 */
package com.alibaba.space.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.alibaba.alimei.space.model.SpacePermissionModel;
import com.alibaba.space.activity.base.BaseSpaceActivity;
import com.alibaba.space.fragment.FileSearchFrament;

import space.LayoutIds;
import space.ViewIds;

/**
 * Searches the files of one space: the keyword typed in the search box goes to FileSearchFrament,
 * which lists the hits.
 */
public class FileSearchActivity extends BaseSpaceActivity {

    public static void start(Context context, String accountName, String target,
                             SpacePermissionModel permission) {
        Intent intent = new Intent(context, FileSearchActivity.class);
        intent.putExtra("accountName", accountName);
        intent.putExtra("target", target);
        intent.putExtra("permission", permission);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_file_search);
        final FileSearchFrament fragment = new FileSearchFrament();
        fragment.setArguments(getIntent().getExtras());
        // replace, not add: a new fragment is built on every onCreate, recreation included, and
        // replace drops whatever the container already held.
        getSupportFragmentManager().beginTransaction().replace(ViewIds.fragmentContainer, fragment).commit();
        EditText searchInput = retrieveView(ViewIds.search_input);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every change, so each keystroke starts a search, and a box
                // holding only spaces searches with an empty keyword.
                fragment.search(s.toString().trim());
            }
        });
    }
}
