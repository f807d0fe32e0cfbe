package com.prirero.android.adapters.pagers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.prirero.android.models.ActivationInfo;

/**
 * This class is used for setting the different pages and their fragments of an activation flow.
 * It creates one fragment per page of the given {@link ActivationInfo}.
 * Note: the pages are not removed from the {@link ActivationInfo} pages list by this adapter.
 *
 */
public class ActivationPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The pages list is read on every call and never copied, so changes to it show up at the next
     * getCount.
     */
    private ActivationInfo activationInfo;


    public ActivationPagerAdapter(FragmentManager fm, ActivationInfo activationInfo) {
        super(fm);
        this.activationInfo = activationInfo;
    }

    @Override
    public Fragment getItem(int position) {
        ActivationInfo.ActivationType info =  activationInfo.pages.get(position);
        Bundle b = activationInfo.getExtraActivationBundle();



        return  info.createFragment(position, b);
    }

    @Override
    public int getCount() {
        // A null info or null pages list yields zero pages, which keeps the pager empty instead of
        // throwing.
        return activationInfo != null && activationInfo.pages != null ? activationInfo.pages.size() : 0;
    }
}
