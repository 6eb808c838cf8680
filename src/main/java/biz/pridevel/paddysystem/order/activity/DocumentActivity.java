/*
 * Shows one OrderTabsFragment for each entry of the tab list stored under "list" in the
 * "info_tabs" complex preferences, paged in a ViewPager titled with each entry's descrizioneId.
 * For each entry a default tab is read from the database by customer and destination id. It is
 * passed to the fragment together with the ids and the stored current tab. The pager opens at the
 * index saved as "current_tab" in encrypted preferences, and a TabPageChangeListener on the same
 * preferences file follows page changes. With no stored tab list, no pager is set up.
 */
package biz.pridevel.paddysystem.order.activity;

import android.app.ActionBar;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;

import biz.pridevel.paddysystem.bean.ComplexPreferences;
import biz.pridevel.paddysystem.bean.ListTabInfoComplexPref;
import biz.pridevel.paddysystem.bean.TabInfoBean;
import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.order.fragment.OrderTabsFragment;
import biz.pridevel.paddysystem.task.EncryptedPrefs;
import biz.pridevel.paddysystem.utility.DialogUtils;
import biz.pridevel.paddysystem.utility.TabPageChangeListener;

import com.a.b.j;

import java.util.ArrayList;
import java.util.List;

public class DocumentActivity extends FragmentActivity {

    private static final String TAG = DocumentActivity.class.getSimpleName();

    private List<String> titles;
    private ViewPager viewPager;
    private PagerTabStrip tabStrip;
    private TabPagerAdapter pagerAdapter;
    private TabPageChangeListener pageChangeListener;
    /**
     * Index of the page shown first. It stays 0 unless a list entry's position equals the stored
     * currentTab.
     */
    private int currentTabIndex;
    private String currentTab;
    /**
     * Shared with the Runnable below. It holds an entry's default tab only while that entry's
     * arguments are built, and is reset to "" before each entry and after the loop.
     */
    private String defaultTab;
    private DatabaseHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_document);

        Log.i (TAG + " onCreate() method", "");

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getResources().
                getString(R.color.puddy_green_light))));

        setTitle(EncryptedPrefs.readEncrypted("paddy_order_prefs", this, "customer_list_description"));

        dbHelper = DatabaseHelper.getInstance(this, "paddy_order.db");

        titles = new ArrayList<String>();
        List<Fragment> fragments = new ArrayList<Fragment>();

        currentTab = EncryptedPrefs.readEncrypted("paddy_order_prefs", DocumentActivity.this, "current_tab");
        Log.i (TAG + " : indexPrevTab is null = ", String.valueOf(currentTab == null));

        // A missing or empty stored tab falls back to "0", the first page.
        if (currentTab == null || currentTab.isEmpty())
            currentTab = "0";

        ComplexPreferences getTabsInfoPrefs = ComplexPreferences.getComplexPreferences(this, "info_tabs");

        ListTabInfoComplexPref listObjectInfo = getTabsInfoPrefs.getObject("list", ListTabInfoComplexPref.class);

        if (listObjectInfo != null) {

            currentTabIndex = 0;

            int i = 0;

            for (TabInfoBean tabInfoBean : listObjectInfo.tabsList) {

                final String clienteId = tabInfoBean.clienteId;
                final String destinazioneId = tabInfoBean.clienteIdDestinazione;
                final String descrizioneId = tabInfoBean.descrizioneId;
                final String subDescrizioneId = tabInfoBean.subDescrizioneCliente;

                defaultTab = "";

                // Already on the UI thread, so the default tab is read before the arguments are built
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        final String[] queryTabDefArgs = {clienteId, destinazioneId};

                        // Query 78 runs with this entry's customer and destination ids. A null or
                        // empty result leaves defaultTab at "".
                        Cursor queryTabDefTask = dbHelper.runQuery (
                                78, queryTabDefArgs);

                        if (queryTabDefTask != null) {
                            if (queryTabDefTask.getCount() > 0) {
                                defaultTab = queryTabDefTask.getString(queryTabDefTask.getColumnIndex("deftab"));
                            }
                            queryTabDefTask.close();
                        }
                    }
                });

                Bundle arguments = new Bundle();
                arguments.putString("cliente_id", clienteId);
                arguments.putString("destinazione_id", destinazioneId);
                arguments.putString("descrid", descrizioneId);
                arguments.putString("subdescr", subDescrizioneId);
                arguments.putString("current_tab", currentTab);
                arguments.putString("deftab", defaultTab);

                // Compares the loop position with the stored tab text. With four entries, a stored
                // "2" opens the third page, while a stored "7" matches none and the pager opens at
                // 0.
                if (currentTab.equalsIgnoreCase(Integer.toString(i)))
                    currentTabIndex = i;

                OrderTabsFragment orderTabsFragment = OrderTabsFragment.newInstance(arguments);

                fragments.add(orderTabsFragment);
                // Fragments and titles are appended in step, so adapter position i gets entry i's
                // fragment and its descrizioneId as title.
                titles.add(descrizioneId);

                i++;
            }

            defaultTab = "";

            viewPager = (ViewPager) findViewById(R.id.sales_tabpager);

            tabStrip = (PagerTabStrip) findViewById(R.id.sales_pager_tabstrip);
            tabStrip.setDrawFullUnderline(true);
            tabStrip.setTabIndicatorColor(getResources().getColor(R.color.puddy_green));

            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(currentTabIndex);

            pageChangeListener = new TabPageChangeListener(DocumentActivity.this, "paddy_order_prefs");
            viewPager.setOnPageChangeListener(pageChangeListener);
            // A limit equal to the page count keeps every page's fragment alive once created, so
            // switching tabs does not rebuild them.
            viewPager.setOffscreenPageLimit(fragments.size());

            j.b(DocumentActivity.this).y.a();
        }
    }

    /**
     * Serves the prebuilt fragments and titles by position. It creates no fragments itself, so
     * getItem always returns the same instance for a given position.
     */
    public class TabPagerAdapter extends FragmentStatePagerAdapter {

        private final String TAG = TabPagerAdapter.class.getSimpleName();
        private List<Fragment> fragments;
        private List<String> titles;

        public TabPagerAdapter (FragmentManager fm, List<Fragment> fragments, List<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;

            Log.i (TAG+" constructor method", "");
        }

        @Override
        public Fragment getItem(int position) {

            Log.i (TAG+" getItem() method", "");
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            Log.i (TAG+" getItem() method", "");
            return this.titles.get(position);
        }
        @Override
        public int getCount() {

            return fragments.size();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG + " onResume() method", "");

        // The index comes from DialogUtils.getCurrentTab for "paddy_order_prefs", the same file
        // given to the page-change listener. viewPager is null when no tab list was stored, and
        // then the jump is skipped.
        int val = DialogUtils.getCurrentTab(DocumentActivity.this, "paddy_order_prefs");

        if (viewPager != null)
            viewPager.setCurrentItem(val);
    }

    @Override
    protected void onStop() {

        Log.i (TAG + " onStop() method", "");

        // Frees memory SQLite holds but does not need, before the activity is hidden.
        SQLiteDatabase.releaseMemory();

        super.onStop();
    }

    @Override
    protected void onDestroy() {

        if (viewPager != null) {
            // Clears the pager's child page views before the activity is destroyed.
            viewPager.removeAllViews();
        }

        j.b(DocumentActivity.this).y.a();

        super.onDestroy();

        Log.i (TAG + " onDestroy() method", "");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // Up navigation returns to the parent activity declared for this one, as NavUtils
                // resolves it.
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
