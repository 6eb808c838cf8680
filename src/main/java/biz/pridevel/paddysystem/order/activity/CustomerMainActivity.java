/*
 * Shows one ViewPager tab per row of query 10 for the current group and controls leaving this
 * list. onCreate reads the group flag from encrypted prefs, optionally stores GPS coordinates, and
 * turns each row into a CustomerMainFragment, a tab title and a TabInfoBean. The bean list is
 * saved as JSON in the "info_tabs" preferences. The tab index is written as 0 under "current_tab"
 * here and reselected through DialogUtils.getCurrentTab in onResume. Back asks for confirmation
 * when query 37 returns any row, and it makes a database backup when DOBKP is "1" before
 * finishing.
 */
package biz.pridevel.paddysystem.order.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;

import biz.pridevel.paddysystem.bean.ComplexPreferences;
import biz.pridevel.paddysystem.bean.ListTabInfoComplexPref;
import biz.pridevel.paddysystem.bean.TabInfoBean;
import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.options.OptionsManager;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.order.fragment.CustomerMainFragment;
import biz.pridevel.paddysystem.task.DatabaseBackup;
import biz.pridevel.paddysystem.task.EncryptedPrefs;
import biz.pridevel.paddysystem.task.GpsTask;
import biz.pridevel.paddysystem.utility.DialogUtils;
import biz.pridevel.paddysystem.utility.TabPageChangeListener;

import java.util.ArrayList;
import java.util.List;

public class CustomerMainActivity extends FragmentActivity{

	private static final String TAG = CustomerMainActivity.class.getSimpleName();

	/**
	 * The "info_tabs" store, assigned only when query 10 returns a cursor.
	 */
	ComplexPreferences preferences;
	
	private DatabaseHelper database;
	/**
	 * The query 10 cursor stays open for the activity's lifetime and is closed in onDestroy.
	 */
	private Cursor cursor;
	private OptionsManager settingsStore;
	
	private ViewPager tabPager;
	private TabPagerAdapter tabAdapter;
	private PagerTabStrip tabStrip;
	private TabPageChangeListener pageListener;
	
	/**
	 * Key under which the tab list JSON is stored and later removed.
	 */
	final String tabsKey = "list";
	
	/**
	 * lastBackupFlag is the DOBKP option; a backup is made on leaving only when it equals "1",
	 * ignoring case.
	 */
	private String groupFlag, lastBackupFlag;
	
	private ArrayList<TabInfoBean> tabsInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_main);
		
		Log.i(TAG, TAG+" onCreate() method");
		
		setTitle(EncryptedPrefs.readEncrypted("paddy_order_prefs", this, "customer_list_description"));
		
		this.groupFlag = EncryptedPrefs.readEncrypted("paddy_order_prefs", this, "group_flag");
		
		// Hide the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(false);
		
		this.settingsStore = new OptionsManager(this);
		this.lastBackupFlag = this.settingsStore.getOption("DOBKP");
		
		String gpsValue = this.settingsStore.getOption("GEST_GPS");
		
		// Retrieving coordinates, if GPS option is active
		if(gpsValue.equalsIgnoreCase("1")){
			// When GEST_GPS is "1", coordinates are stored only if GpsTask reports a fix, and the
			// GPS is closed in both cases.
			GpsTask gpsTask = new GpsTask(this, "paddy_order_prefs");
			Location loc = gpsTask.getLocation();
			if(gpsTask.locationFound == true){
				EncryptedPrefs.saveEncrypted("paddy_order_prefs", this, "customer_gps_latitude", String.valueOf(loc.getLatitude()));
				EncryptedPrefs.saveEncrypted("paddy_order_prefs", this, "customer_gps_longitude", String.valueOf(loc.getLongitude()));
			}
			gpsTask.closeGps();
		}
		
		this.database = DatabaseHelper.getInstance(CustomerMainActivity.this, "paddy_order.db");

		// Filtered by the group flag; each row becomes one tab, in cursor order.
		this.cursor = this.database.runQuery(10, new String[]{this.groupFlag});
		
		if(this.cursor != null){
			
			Log.i(TAG, TAG+" : Cursor null = "+(this.cursor == null));
			
			// Column indexes are looked up once and reused for every row.
			int clienteId = this.cursor.getColumnIndex("cliente_id");
			int destinazioneId = this.cursor.getColumnIndex("destinazione_id");
			int descrid = this.cursor.getColumnIndex("descrid");
			int subdescr = this.cursor.getColumnIndex("subdescr");
			
			//Customer Bundle Params
			Bundle clientParams;

			//Tabs Name
			final List<String> titles = new ArrayList<String>();
			final List<Fragment> fragments = new ArrayList<Fragment>();

			String clienteIdValue, destinazioneIdValue, descridValue, subdescrValue;
			
			// Tabs Info
			this.tabsInfo = new ArrayList<TabInfoBean>();
			
			this.cursor.moveToFirst();
			while(!this.cursor.isAfterLast()){
				
				clienteIdValue = this.cursor.getString(clienteId);
				destinazioneIdValue = this.cursor.getString(destinazioneId);
				descridValue = this.cursor.getString(descrid);
				subdescrValue = this.cursor.getString(subdescr);
				
				clientParams = new Bundle();
				clientParams.putString("cliente_id", clienteIdValue);
				clientParams.putString("destinazione_id", destinazioneIdValue);
				clientParams.putString("descrid", descridValue);
				clientParams.putString("subdescr", subdescrValue);
				
				// fragments, titles and tabsInfo are filled in the same loop step, so index i
				// refers to the same row in all three, and TabPagerAdapter relies on this.
				this.tabsInfo.add(new TabInfoBean(clienteIdValue, destinazioneIdValue, descridValue, subdescrValue));
				
				fragments.add(CustomerMainFragment.newInstance(clientParams));
				titles.add(descridValue);
				this.cursor.moveToNext();
			}
			
			// Saving Info Tabs
			ListTabInfoComplexPref tabsPref = new ListTabInfoComplexPref();
			tabsPref.tabsList = this.tabsInfo;
			
			preferences = ComplexPreferences.getComplexPreferences(getBaseContext(), "info_tabs");
			if(tabsKey.equals("")){
				throw new IllegalArgumentException("Key is empty or null");
			}
			// Serialized with Gson and written with commit(), which saves synchronously.
			preferences.editor.putString(tabsKey, ComplexPreferences.GSON.toJson(tabsPref));
			preferences.editor.commit();
			
			// Retrieving ViewPager
			this.tabPager = (ViewPager) findViewById(R.id.customer_tabpager);
			
			// Setting Tab Style
			this.tabStrip = (PagerTabStrip) findViewById(R.id.pager_tabstrip);
			this.tabStrip.setDrawFullUnderline(true);
			this.tabStrip.setTabIndicatorColor(getResources().getColor(R.color.puddy_green));
			
			// Setting ViewPager Adapter
			this.tabAdapter = new TabPagerAdapter(getSupportFragmentManager(),fragments,titles);
			
			this.tabPager.setAdapter(this.tabAdapter);
			
			// Setting Page Change Listener
			this.pageListener = new TabPageChangeListener(this, "paddy_order_prefs");
			this.tabPager.setOnPageChangeListener(pageListener);
			
			// Starts on the first tab and stores 0 as the current tab index.
			this.tabPager.setCurrentItem(0);
			EncryptedPrefs.saveEncrypted("paddy_order_prefs", this, "current_tab", "0");
			
			// A limit equal to the tab count keeps every page alive instead of letting the pager
			// rebuild offscreen pages.
			this.tabPager.setOffscreenPageLimit(fragments.size());
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, TAG+" onResume() method");
		
		// Reselects the tab index that DialogUtils.getCurrentTab reads from paddy_order_prefs.
		this.tabPager.setCurrentItem(DialogUtils.getCurrentTab(this, "paddy_order_prefs"));
	}
	
	
	@Override
	protected void onStop() {
		Log.i(TAG, TAG+" onStop() method");
		
		// Asks SQLite to free the memory it can spare while the screen is not visible.
		SQLiteDatabase.releaseMemory();
		
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Removes the tab list key through the info_tabs editor.
		this.preferences.editor.remove("list");
		if(this.cursor != null){
			this.cursor.close();
		}
		super.onDestroy();
		Log.i(TAG, TAG+" onDestroy() method");
	}
	
	@Override
    public void onBackPressed() {
		
		boolean stillOpenedDocuments = false;
		
		// Any row from query 37 leads to the warning dialog instead of leaving at once; the cursor
		// is closed right after its rows are counted.
		Cursor pCursor = database.runQuery(37, null);
		if(pCursor != null && pCursor.getCount() > 0){
			stillOpenedDocuments = true;
		}
		if(pCursor != null){
			pCursor.close();
		}
		
		if(stillOpenedDocuments == false){
			// The backup runs only when DOBKP is "1", ignoring case; finish follows whether or not
			// a backup was made.
			if(this.lastBackupFlag != null && !this.lastBackupFlag.equalsIgnoreCase("") && !this.lastBackupFlag.equalsIgnoreCase("nd") && this.lastBackupFlag.equalsIgnoreCase("1")){
				DatabaseBackup.backupDatabase(CustomerMainActivity.this, "paddy_order", "paddy_order.db", false);
			}
			
			finish();
		} else {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			alertBuilder.setIcon(android.R.drawable.ic_dialog_alert);
			// Not cancelable, so the user must pick yes (backup if enabled, then finish) or no
			// (stay on the list).
			alertBuilder.setCancelable(false);
			alertBuilder.setTitle(R.string.warn_title);
			alertBuilder.setMessage(R.string.warn_opened_documents_label);
			alertBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog,	int which) {
							
							Log.i(TAG, TAG+" : PositiveButton onClick()");
							
							if(CustomerMainActivity.this.lastBackupFlag != null && !CustomerMainActivity.this.lastBackupFlag.equalsIgnoreCase("") && !CustomerMainActivity.this.lastBackupFlag.equalsIgnoreCase("nd") && CustomerMainActivity.this.lastBackupFlag.equalsIgnoreCase("1")){
								DatabaseBackup.backupDatabase(CustomerMainActivity.this, "paddy_order", "paddy_order.db", false);
							}
							
							finish();
						}
					});
			
			alertBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog,	int which) {
							Log.i(TAG, TAG+" : NegativeButton onClick()");
						}
					});
			
			alertBuilder.show();
		}
	}
	
	
	///// ///// TABPAGER ADAPTER ///// /////
   
    
    public class TabPagerAdapter extends FragmentStatePagerAdapter {
           
    	private final String tag = TabPagerAdapter.class.getSimpleName();
    	
    	private List<Fragment> fragments;
           private List<String> titles;

           /**
            * Keeps the lists built in onCreate by reference; a position indexes both lists, and
            * getCount follows the fragment list.
            */
           public TabPagerAdapter(FragmentManager fm,
        		   					List<Fragment> fragments,
        		   					List<String> titles) {
               super(fm);
               
               this.fragments = fragments;
               this.titles = titles;
               
               Log.i(this.tag, this.tag+" constructor method");
           }
           @Override
           public Fragment getItem(int position) {
        	   Log.i(this.tag, this.tag+" getItem() method");
                  // Returns the fragment built in onCreate for this position instead of creating a
                  // new one.
                  return fragments.get(position);
           }
           
           @Override
           public CharSequence getPageTitle(int position) {
        	   Log.i(this.tag, this.tag+" getItem() method");
                  return titles.get(position);
           }
           @Override
           public int getCount() {
                  // The title list has the same length, because both lists are filled in the same
                  // loop in onCreate.
                  return fragments.size();
           }
    }
}
