/*
 * Fragment that shows a list of groups. The list and the account name come in through the
 * arguments bundle written by newInstance and are read back in onCreate. onCreateView then
 * attaches a CSpaceGroupAdapter only when a list was supplied.
 */
package com.alibaba.alimei.cspace;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.alimei.ui.res.R;

import java.util.ArrayList;

public class CSpaceGroupListFragment extends Fragment {
    
    private ListView listView;
    private ArrayList<CSpaceGroupModel> groups;
    private CSpaceGroupAdapter adapter;
    private String accountName;
    
    /**
     * The groups travel as a parcelable list, so the arguments survive the fragment being
     * recreated by the framework.
     */
    public static CSpaceGroupListFragment newInstance(ArrayList<CSpaceGroupModel> groups, String accountName) {
        CSpaceGroupListFragment fragment = new CSpaceGroupListFragment();
        Bundle args = new Bundle();
        args.putString("account_name", accountName);
        args.putParcelableArrayList("group_list", groups);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments, both fields stay null. The view is still built, but with no adapter.
        if (bundle != null) {
            accountName = bundle.getString("account_name");
            groups = bundle.getParcelableArrayList("group_list");
        }
    }

    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout attributes are not applied
        // against the container.
        View parent = inflater.inflate(R.layout.alm_cspace_group_list, null);
        listView = (ListView) parent.findViewById(R.id.listview);
        if (groups!=null) {
            adapter = new CSpaceGroupAdapter(getActivity(), groups);
            listView.setAdapter(adapter);
        }
        return parent;
    }

}
