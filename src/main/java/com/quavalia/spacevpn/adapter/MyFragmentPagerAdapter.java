package com.quavalia.spacevpn.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quavalia.spacevpn.util.Utils;
import com.quavalia.spacevpn.view.MainFragment;
import com.quavalia.spacevpn.view.PurchaseFragment;
import com.quavalia.spacevpn.view.UserInfoFragment;

public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private static final int PAGER_COUNT = 3;
    private MainFragment mf1 = null;
    private PurchaseFragment mf2 = null;
    private UserInfoFragment mf3 = null;

    public MyFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        mf1 = new MainFragment();
        mf2 = new PurchaseFragment();
        mf3 = new UserInfoFragment();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = mf1;
                break;
            case 1:
                fragment = mf2;
                break;
            case 2:
                fragment = mf3;
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return PAGER_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return Utils.getTabText()[position];
    }
}
