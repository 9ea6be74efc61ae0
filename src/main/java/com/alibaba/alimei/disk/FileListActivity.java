/*
 * Sets up a screen whose toolbar gets a navigation icon that shows a toast when tapped, hides the
 * action bar title and holds an inflated spinner layout. It then creates a FileListAdapter and
 * hands it a fixed list from buildItemList.
 */
package com.alibaba.alimei.disk;

import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.alimei.disk.adapter.FileListAdapter;
import com.alibaba.alimei.util.ToastUtils;
import com.alibaba.cloudmail.R;

import java.util.ArrayList;
import java.util.List;

public class FileListActivity extends AppCompatActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alm_project_file);
        toolbar = (Toolbar) findViewById(R.id.tool);

        toolbar.setNavigationIcon(R.drawable.alm_contact_add);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.show("");
            }
        });
        View filder = LayoutInflater.from(this).inflate(R.layout.toolbar_spinner, null);

        // Both dimensions are MATCH_PARENT, so the inflated spinner stretches across the toolbar's
        // content area.
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        toolbar.addView(filder, layoutParams);

        FileListAdapter adapter = new FileListAdapter(this);
        adapter.setList(buildItemList());
    }

    /**
     * Returns a new mutable list with four identical entries on every call.
     */
    private List<String> buildItemList() {
        List<String> itemList = new ArrayList<String>();
        itemList.add("");
        itemList.add("");
        itemList.add("");
        itemList.add("");
        return itemList;
    }
}
