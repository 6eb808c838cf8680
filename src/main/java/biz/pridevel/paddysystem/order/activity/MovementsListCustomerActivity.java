/*
 * Shows one swipeable tab per customer entry stored under the "info_tabs" complex preferences,
 * each tab a CustomerMovementsFragment built from that entry's customer, destination and
 * description fields. The window title and the tab to open first come from the encrypted
 * "paddy_order_prefs" store. A TabPageChangeListener is given the same preference store name, and
 * onResume re-selects the tab index that DialogUtils.getCurrentTab reads from it. When no tab list
 * is stored, no pager is set up and the lifecycle methods skip their pager work.
 */
package biz.pridevel.paddysystem.order.activity;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import biz.pridevel.paddysystem.bean.ComplexPreferences;
import biz.pridevel.paddysystem.bean.ListTabInfoComplexPref;
import biz.pridevel.paddysystem.bean.TabInfoBean;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.order.fragment.CustomerMovementsFragment;
import biz.pridevel.paddysystem.task.EncryptedPrefs;
import biz.pridevel.paddysystem.utility.DialogUtils;
import biz.pridevel.paddysystem.utility.TabPageChangeListener;

import java.util.ArrayList;
import java.util.List;

public class MovementsListCustomerActivity extends FragmentActivity {
	private static final String TAG = MovementsListCustomerActivity.class.getSimpleName();

	private ViewPager pager;
	private PagerAdapter2 pagerAdapter;
	private PagerTabStrip tabStrip;
	private TabPageChangeListener pageChangeListener;
	private int selectedTabIndex;
	private String currentTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movements_list_customer);

		// The title is the customer description saved in encrypted preferences under
		// "customer_list_description".
		String objectCodeDescription = EncryptedPrefs.readEncrypted("paddy_order_prefs", this, "customer_list_description");
		setTitle(objectCodeDescription);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		List<Fragment> fragments = new ArrayList<Fragment>();
		List<String> labels = new ArrayList<String>();

		// Read current tab
		currentTab = EncryptedPrefs.readEncrypted("paddy_order_prefs", this, "current_tab");

		new StringBuilder(String.valueOf(TAG)).append(" : indexPrevTab is null = ").append(currentTab == null);
		// A missing or empty value falls back to "0", so the first tab opens; this also keeps the
		// equalsIgnoreCase call in the loop from running on null.
		if(currentTab == null || currentTab.isEmpty()) {
			currentTab = "0";
		}
		
		// Read Info tabs
		ListTabInfoComplexPref infoTabs = ComplexPreferences.getComplexPreferences(this, "info_tabs").getObject("list", ListTabInfoComplexPref.class);		
		// With no stored tab list, pager stays null, which onResume and onDestroy check before
		// using it.
		if (infoTabs != null) {

			selectedTabIndex = 0;

			// Loop through all info tabs stored in preferences
			int index = 0;
			for (TabInfoBean tabBean : infoTabs.tabsList) {
				String custId = tabBean.clienteId;
				String custIdDest = tabBean.clienteIdDestinazione;
				String custDescriptionId = tabBean.descrizioneId;
				String custSubDescr = tabBean.subDescrizioneCliente;
				
				Bundle intentExtras = new Bundle();
				intentExtras.putString("cliente_id", custId);
				intentExtras.putString("destinazione_id", custIdDest);
				intentExtras.putString("descrid", custDescriptionId);
				intentExtras.putString("subdescr", custSubDescr);
				// Every fragment receives the same current_tab string, not its own index.
				intentExtras.putString("current_tab", currentTab);
				
				// Check if current index is the active tab
				if (currentTab.equalsIgnoreCase(Integer.toString(index))) {
					selectedTabIndex = index;
				}

				// Add fragments and labels
				fragments.add(CustomerMovementsFragment.newInstance(intentExtras));				
				// Labels are added in the same order as fragments, so page i is titled with the
				// descrizioneId of entry i.
				labels.add(custDescriptionId);
				
				index++;
			}

			pager = (ViewPager) findViewById(R.id.movements_customer_tabpager);
			tabStrip = (PagerTabStrip) findViewById(R.id.movements_pager_tabstrip);
			tabStrip.setDrawFullUnderline(true);
			tabStrip.setTabIndicatorColor(getResources().getColor(R.color.puddy_green));

			pagerAdapter = new PagerAdapter2(getSupportFragmentManager(), fragments, labels);
			pager.setAdapter(pagerAdapter);
			// The starting page is set before the change listener is attached, so this first
			// selection is not passed to it.
			pager.setCurrentItem(selectedTabIndex);

			pageChangeListener = new TabPageChangeListener(this, "paddy_order_prefs");
			pager.setOnPageChangeListener(pageChangeListener);
			// The offscreen limit equals the tab count, so every fragment stays alive instead of
			// being destroyed and rebuilt while swiping.
			pager.setOffscreenPageLimit(fragments.size());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		new StringBuilder(String.valueOf(TAG)).append(" onResume() method");

		if (pager != null) {
			// The tab index is read again on each resume, so the pager returns to whatever index
			// is stored in the preferences at that moment.
			pager.setCurrentItem(DialogUtils.getCurrentTab(this, "paddy_order_prefs"));
		}
	}

	@Override
	protected void onStop() {
		new StringBuilder(String.valueOf(TAG)).append(" onStop() method");
		
		// Asks SQLite to free memory it is not using while the activity is hidden.
		SQLiteDatabase.releaseMemory();

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (pager != null){
			pager.removeAllViews();
		}
		
		super.onDestroy();

		new StringBuilder(String.valueOf(TAG)).append(" onDestroy() method");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * Fragment adapter
	 */
	public class PagerAdapter2 extends FragmentStatePagerAdapter {
		private final String TAG = PagerAdapter2.class.getSimpleName();
		/**
		 * Both lists are kept by reference and must stay index-aligned; getCount uses only the
		 * fragments list.
		 */
		private List<Fragment> fragments;
		private List<String> titles;

		public PagerAdapter2(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
			super(fm);
			this.fragments = fragments;
			this.titles = titles;

			new StringBuilder(String.valueOf(TAG)).append(" constructor method");
		}

		@Override
		public Fragment getItem(int position) {
			new StringBuilder(String.valueOf(TAG)).append(" getItem() method");

			// Returns the already built instance for that position rather than creating a new
			// fragment.
			return fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			new StringBuilder(String.valueOf(TAG)).append(" getItem() method");

			return titles.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}
}
