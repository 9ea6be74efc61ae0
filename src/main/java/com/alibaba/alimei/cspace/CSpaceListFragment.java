/*
 * Fragment that shows one space's list. It takes a space id, an account name and a path as
 * arguments. onCreate restores them, uses "/" when the path is missing or empty, and gets a
 * CSpaceDataManager for the account. onCreateView inflates the list layout and keeps a reference
 * to its ListView.
 */
package com.alibaba.alimei.cspace;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.alimei.cspace.data.CSpaceDataManager;
import com.alibaba.alimei.ui.res.R;

public class CSpaceListFragment extends Fragment {
    private String accountName;
    private String spaceId;
    private String path;
    private CSpaceDataManager manager;
    private ListView listView;

    /**
     * The arguments bundle keeps the three values across the framework recreating the fragment.
     * Any of them may be null.
     */
    public static CSpaceListFragment newInstance(String spaceId, String accountName, String path) {
        CSpaceListFragment fragment = new CSpaceListFragment();
        Bundle args = new Bundle();
        args.putString("account_name", accountName);
        args.putString("space_id", spaceId);
        args.putString("path", path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            spaceId = bundle.getString("space_id");
            accountName = bundle.getString("account_name");
            path = bundle.getString("path");
        }
        // Covers both a null path, when there were no arguments, and an empty one, so later code
        // can rely on a non-empty path.
        if (TextUtils.isEmpty(path)) {
            path = "/";
        }
        // The manager is looked up even when accountName is null, which happens when no arguments
        // were set.
        manager = CSpaceDataManager.getInstance(accountName);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.alm_cspace_list, null);
        listView = (ListView) parent.findViewById(R.id.listview);

        
        return parent;
    }

}
