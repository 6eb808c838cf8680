/*
 * Saves the selected ViewPager page, encrypted, under the caller's tabKey and the "current_tab"
 * entry. DialogUtils.getCurrentTab reads the same entry back to reopen that tab.
 */
package biz.pridevel.paddysystem.utility;

import android.content.Context;
import android.support.v4.view.ViewPager;

import biz.pridevel.paddysystem.task.EncryptedPrefs;

public class TabPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    private static final String TAG = TabPageChangeListener.class.getSimpleName();
    private Context context;
    private String tabKey;

    public TabPageChangeListener(final Context context, final String tabKey) {
        super();
        this.context = context;
        this.tabKey = tabKey;
    }

    @Override
    public void onPageSelected(final int position) {
        new StringBuilder(String.valueOf(TAG)).append(" onPageSelected() method");
        // The position is stored as decimal text, for example page 2 as "2", which getCurrentTab
        // parses back with Integer.valueOf.
        EncryptedPrefs.saveEncrypted(tabKey, context, "current_tab", String.valueOf(position));
    }
}
