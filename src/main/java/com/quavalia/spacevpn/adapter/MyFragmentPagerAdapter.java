/*
 * Supplies the three pages of a FragmentStatePagerAdapter (main, purchase and user info), each
 * fragment created once in the constructor. Tab titles come from Utils.getTabText().
 */
package com.quavalia.spacevpn.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quavalia.spacevpn.util.Utils;
import com.quavalia.spacevpn.view.MainFragment;
import com.quavalia.spacevpn.view.PurchaseFragment;
import com.quavalia.spacevpn.view.UserInfoFragment;

public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Must match the cases in getItem and the length of the tab text array.
     */
    private static final int PAGER_COUNT = 3;
    private MainFragment mainFragment = null;
    private PurchaseFragment purchaseFragment = null;
    private UserInfoFragment userInfoFragment = null;

    public MyFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        // getItem hands back these same instances each time rather than creating new ones.
        mainFragment = new MainFragment();
        purchaseFragment = new PurchaseFragment();
        userInfoFragment = new UserInfoFragment();
    }

    @Override
    public Fragment getItem(int position) {
        // Any position outside 0 to 2 returns null; the count of three keeps the pager from asking
        // for one.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = mainFragment;
                break;
            case 1:
                fragment = purchaseFragment;
                break;
            case 2:
                fragment = userInfoFragment;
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
        // Indexes the array directly, so it needs at least three titles.
        return Utils.getTabText()[position];
    }
}
