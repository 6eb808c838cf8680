/*
 * Shows a swipeable summary with one SummaryFragment page per customer tab stored under "list" in
 * the "info_tabs" complex preferences, each titled with its tab's descrizioneId. onCreate reads
 * the screen title and the selected tab index from the encrypted "paddy_order_prefs" store, builds
 * every fragment and its argument bundle up front, and hands both lists to SummaryPagerAdapter.
 * onResume then moves the pager to the tab index that DialogUtils reports for the same store. When
 * no tab list is stored, the pager is never set up, so the later lifecycle methods check it for
 * null.
 */
package biz.pridevel.paddysystem.order.activity;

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
import android.view.MenuItem;

import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.bean.ComplexPreferences;
import biz.pridevel.paddysystem.bean.ListTabInfoComplexPref;
import biz.pridevel.paddysystem.bean.TabInfoBean;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.order.fragment.SummaryFragment;
import biz.pridevel.paddysystem.task.EncryptedPrefs;
import biz.pridevel.paddysystem.utility.DialogUtils;
import biz.pridevel.paddysystem.utility.TabPageChangeListener;

import java.util.ArrayList;
import java.util.List;

public class SummaryActivity extends FragmentActivity {

    private static final String tag = SummaryActivity.class.getSimpleName();
    private SummaryPagerAdapter pagerAdapter;
    private DatabaseHelper database;
    private ViewPager viewPager; // view to swipe from a page to another
    private TabPageChangeListener pageChangeListener;
    // tabs in the view
    private PagerTabStrip pagerTabStrip;
    /**
     * Pager position of the tab whose index string matches currentTab; it stays 0 when no position
     * matches.
     */
    private int currentTabIndex;
    /**
     * Selected tab index kept as a decimal string, read from the encrypted prefs and compared with
     * each loop position below.
     */
    private String currentTab;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

	super.onCreate(savedInstanceState);

	setContentView(R.layout.activity_summary);

	new StringBuilder(tag).append(" onCreate() method");

	getActionBar().setDisplayHomeAsUpEnabled(false);
	getActionBar().setBackgroundDrawable(
		new ColorDrawable(Color.parseColor(getResources().getString(
			R.color.puddy_green_light))));

	// find title
	final String title = EncryptedPrefs.readEncrypted(
		"paddy_order_prefs", this,
		"customer_list_description");

	setTitle(title);

	database = DatabaseHelper.getInstance(this, "paddy_order.db");

	final List<Fragment> fragments = new ArrayList<Fragment>();
	final List<String> titles = new ArrayList<String>();

	currentTab = EncryptedPrefs.readEncrypted("paddy_order_prefs",
		this, "current_tab");

	new StringBuilder(tag).append(" : indexPrevTab is null = ").append(
		currentTab == null);

	// A missing or empty stored value falls back to "0", so the first tab is selected and
	// equalsIgnoreCase below is never called on null.
	if (currentTab == null || currentTab.isEmpty()) {
	    currentTab = "0";
	}
	final ListTabInfoComplexPref list = ComplexPreferences
		.getComplexPreferences(this, "info_tabs")
		.getObject("list", ListTabInfoComplexPref.class);
	// Without a stored tab list nothing below runs: viewPager and pagerAdapter stay null and the
	// screen shows no pages.
	if (list != null) {
	    String clienteId;
	    String destinazioneId;
	    String descrizioneId;
	    String codeDescription;
	    int i = 0;
	    currentTabIndex = 0;
	    // scroll through retrieved tabs to display them in summary
	    // activity
	    for (final TabInfoBean tabBean : list.tabsList) {
		clienteId = tabBean.clienteId;
		destinazioneId = tabBean.clienteIdDestinazione;
		descrizioneId = tabBean.descrizioneId;
		codeDescription = tabBean.subDescrizioneCliente;

		final Bundle bundle = new Bundle();
		bundle.putString("cliente_id", clienteId);
		bundle.putString("destinazione_id",
			destinazioneId);
		bundle.putString("descrid", descrizioneId);
		bundle.putString("subdescr", codeDescription);
		bundle.putString("current_tab", currentTab);
		// Every page defaults to inner tab 0; only the selected page gets the caller's
		// "summary_current_tab" extra below.
		bundle.putInt("summary_current_tab", 0);

		// The position is compared as text: with currentTab "2" and three tabs, the third page is
		// selected. A value such as "5" matches nothing, so currentTabIndex stays 0.
		if (currentTab.equalsIgnoreCase(Integer.toString(i))) {
		    currentTabIndex = i;
		    bundle.putInt("summary_current_tab", this
			    .getIntent().getIntExtra(
				    "summary_current_tab", 0));
		}
		// add to fragment and titles list the new tab information
		fragments.add(SummaryFragment.newInstance(bundle));

		// Titles are added in the same order as fragments, so getPageTitle(position) labels the
		// matching page.
		titles.add(descrizioneId);
		i++;
	    }

	    // initialize summary layout widgets
	    viewPager = (ViewPager) findViewById(R.id.summary_tabpager);// view
									// pager
	    pagerTabStrip = (PagerTabStrip) findViewById(R.id.summary_pager_tabstrip);
	    pagerTabStrip.setDrawFullUnderline(true);
	    pagerTabStrip.setTabIndicatorColor(getResources().getColor(
		    R.color.puddy_green));

	    pagerAdapter = new SummaryPagerAdapter(getSupportFragmentManager(),
		    fragments, titles);

	    viewPager.setAdapter(pagerAdapter);
	    // Must come after setAdapter, because ViewPager ignores setCurrentItem while it has no
	    // adapter or no pages.
	    viewPager.setCurrentItem(currentTabIndex);

	    // The listener gets the same preference store name that the tab index was read from.
	    pageChangeListener = new TabPageChangeListener(this,
		    "paddy_order_prefs");

	    viewPager.setOnPageChangeListener(pageChangeListener);
	    // A limit equal to the page count keeps every summary page alive off screen instead of
	    // letting the pager destroy and rebuild distant ones.
	    viewPager.setOffscreenPageLimit(fragments.size());
	}
    }

    @Override
    protected void onResume() {
	super.onResume();
	new StringBuilder(tag).append(" onResume() method");
	// Re-reads the selected tab each time the activity comes back to the front, so a tab changed
	// while it was paused is shown. viewPager is null when no tab list was stored.
	final int current = DialogUtils.getCurrentTab(this,
		"paddy_order_prefs");
	if (viewPager != null) {
	    viewPager.setCurrentItem(current);
	}
    }

    @Override
    protected void onStop() {
	new StringBuilder(tag).append(" onStop() method");
	// Asks SQLite to free whatever memory it can release while the screen is hidden.
	SQLiteDatabase.releaseMemory();

	super.onStop();
    }

    @Override
    protected void onDestroy() {
	if (viewPager != null) {
	    // Detaches the page views before the framework tears down the activity.
	    viewPager.removeAllViews();
	}
	super.onDestroy();

	new StringBuilder(tag).append(" onDestroy() method");
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
	boolean retValue = true;
	switch (item.getItemId()) {
	// Respond to the action bar's Up/Home button
	case android.R.id.home:
	    // Up goes to the parent activity declared for this one, and the item counts as handled.
	    NavUtils.navigateUpFromSameTask(this);

	    break;
	default:
	    retValue = super.onOptionsItemSelected(item);
	    break;
	}
	return retValue;
    }

    // adapter supplying the summary tabs to the view pager
    public class SummaryPagerAdapter extends FragmentStatePagerAdapter {
	private final String tag = SummaryPagerAdapter.class.getSimpleName();
	private List<Fragment> fragments;
	private List<String> titles;

	public SummaryPagerAdapter(final FragmentManager fragmentManager,
		final List<Fragment> fragments, final List<String> titles) {
	    super(fragmentManager);

	    this.fragments = fragments;
	    this.titles = titles;

	    new StringBuilder(tag).append(" constructor method");
	}

	@Override
	public Fragment getItem(final int position) {

	    new StringBuilder(tag).append(" getItem() method");

	    // Returns the prebuilt instance at that position rather than creating one, so each page
	    // keeps the arguments bundled in onCreate.
	    return fragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(final int position) {
	    new StringBuilder(tag).append(" getItem() method");

	    return titles.get(position);
	}

	@Override
	public int getCount() {
	    // One page per stored tab, since the fragment list was filled once per TabInfoBean.
	    return this.fragments.size();
	}
    }

}
