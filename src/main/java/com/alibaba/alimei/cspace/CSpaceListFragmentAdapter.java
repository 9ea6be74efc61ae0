/*
 * Pager adapter for the three main tabs. Tab 0 is the public space list, tab 1 is the group list,
 * and tab 2 is the private space list. The fragments are built from the ids, groups, account and
 * path passed to the constructor. Page count and titles come from setTitles, and with no titles
 * set there is one page with the default title.
 */
package com.alibaba.alimei.cspace;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.alibaba.alimei.widget.viewpagerindicator.TitleStruct;

import java.util.ArrayList;
import java.util.List;

public class CSpaceListFragmentAdapter extends FragmentPagerAdapter {
    private List<TitleStruct> titles;
    private String privateSpaceId;
    private String publicSpaceId;
    private ArrayList<CSpaceGroupModel> groups;
    private String accountName;
    private String path;

    public CSpaceListFragmentAdapter(FragmentManager fm, String publicSpaceId, ArrayList<CSpaceGroupModel> groups,
            String privateSpaceId, String accountName, String path) {
        super(fm);
        this.privateSpaceId = privateSpaceId;
        this.publicSpaceId = publicSpaceId;
        this.groups = groups;
        this.accountName = accountName;
        this.path = path;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = CSpaceListFragment.newInstance(publicSpaceId, accountName, path);
                break;
            case 1:
                fragment = CSpaceGroupListFragment.newInstance(groups, accountName);
                break;
            case 2:
                fragment = CSpaceListFragment.newInstance(privateSpaceId, accountName, path);
                break;
        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Each title's toString is shown. The position must be within the titles list.
        return titles != null ? titles.get(position).toString() : super.getPageTitle(position);
    }

    public void setTitles(List<TitleStruct> titles) {
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // Example: three titles give three pages. Before setTitles is called, only page 0, the
        // public list, exists.
        return titles != null ? titles.size() : 1;
    }
}
