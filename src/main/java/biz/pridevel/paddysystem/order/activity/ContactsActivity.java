package biz.pridevel.paddysystem.order.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import biz.pridevel.paddysystem.bean.ContactsFilterBean;
import biz.pridevel.paddysystem.options.OptionsManager;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.order.fragment.ContactsListFragment;
import biz.pridevel.paddysystem.order.fragment.ContactsMapFragment;
import biz.pridevel.paddysystem.utility.DialogUtils;
import biz.pridevel.paddysystem.utility.OnFilterSaveListener;

/**
 * Hosts either the contacts list or the contacts map in content_frame, and keeps the shared filter
 * and scouting state that both fragments report back through their callbacks.
 */
public class ContactsActivity extends FragmentActivity implements ContactsMapFragment.ExploreModeListener, OnFilterSaveListener{

	private static final String TAG = ContactsActivity.class.getSimpleName();
	
	private String[] drawerTitles;
	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private ActionBarDrawerToggle drawerToggle;
	private ContactsFilterBean filter;
	private boolean scouting = false;
	private OptionsManager settings;
	private String endpoint;
	private CharSequence currentTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		
		setTitle(R.string.title_activity_contacts);
		
		Log.i(TAG, TAG + " onCreate() method");
		settings = new OptionsManager(ContactsActivity.this);
		// Get the contacts web service endpoint
		endpoint = settings.getOption("CN0001_ENDPOINT");
		// Create an instance of the filter object which will be hold and passed to the children fragments
		filter = new ContactsFilterBean();
		
		// Populate data for navigation drawer
		drawerTitles = getResources().getStringArray(R.array.contacts_array);
		
		drawerLayout = (DrawerLayout) findViewById(R.id.contacts_drawer_layout);
		drawerList = (ListView) findViewById(R.id.left_drawer);
		
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		
		// Apply the list adapter
		drawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.row_contacts_navigation_drawer_list, drawerTitles));
		// Set the list's click listener
		drawerList.setOnItemClickListener(new DrawerItemClickListener());
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer, R.string.drawer_open_label, R.string.drawer_close_label) {

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				getActionBar().setTitle(currentTitle);
				supportInvalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				currentTitle = getActionBar().getTitle();
				getActionBar().setTitle(getString(R.string.drawer_open_label));
				supportInvalidateOptionsMenu();
			}
			
		};
		drawerLayout.setDrawerListener(drawerToggle);
		
		// Start with the scouting mode disabled
		scouting = false;
		
		// Execute the first loading
		if (savedInstanceState == null) {
			selectDrawerItem(0);
		}
		
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// Sync the toggle state after onRestoreInstanceState has occurred.
		drawerToggle.syncState();
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Pass the configuration change to the ActionBarDrawerToggle
		drawerToggle.onConfigurationChanged(newConfig);
		
	}

	@Override
	public void onBackPressed() {
		
		// Back closes an open drawer first and leaves the activity only when the drawer is closed.
		if (drawerLayout != null && drawerLayout.isDrawerOpen(drawerList)) {
			drawerLayout.closeDrawers();
		} else {
			super.onBackPressed();
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_contacts, menu);
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		// Every action item is hidden while the drawer is open. The drawer callbacks invalidate
		// the menu so this runs again on each open and close.
		boolean drawerOpen = drawerLayout.isDrawerOpen(drawerList);
		
		ContactsListFragment listFragment = null;
		try{
			// The same fragment is cast to both types, so the wrong cast throws and is caught. At
			// most one of the two references is non-null, and both are null when content_frame is
			// empty.
			listFragment = (ContactsListFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
		} catch (Exception e) {
			Log.e(TAG, TAG + " : ContactsListFragment Exception");
		}
		
		ContactsMapFragment mapFragment = null;
		try{
			mapFragment = (ContactsMapFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
		} catch (Exception e) {
			Log.e(TAG, TAG + " : ContactsMapFragment Exception");
		}
		
		if (listFragment != null) {
			
			MenuItem searchItem = menu.findItem(R.id.menu_search_contacts_list);
			searchItem.setVisible(!drawerOpen);

			// The filter icon shows whether any criteria are currently set.
			if (filter.isEmpty())
				menu.findItem(R.id.menu_filter_contacts_list).setIcon(R.drawable.ic_menu_filter);
			else
				menu.findItem(R.id.menu_filter_contacts_list).setIcon(R.drawable.ic_menu_filter_on);
			
			MenuItem filterItem = menu.findItem(R.id.menu_filter_contacts_list);
			filterItem.setVisible(!drawerOpen);

			MenuItem addItem = menu.findItem(R.id.menu_add_contacts_list);
			addItem.setVisible(!drawerOpen);
			
		}
		
		if (mapFragment != null) {

			MenuItem searchItem = menu.findItem(R.id.menu_search_contacts_map);
			searchItem.setVisible(!drawerOpen);
			
			if (filter.isEmpty())
				menu.findItem(R.id.menu_filter_contacts_map).setIcon(R.drawable.ic_menu_filter);
			else
				menu.findItem(R.id.menu_filter_contacts_map).setIcon(R.drawable.ic_menu_filter_on);
			
			MenuItem filterItem = menu.findItem(R.id.menu_filter_contacts_map);
			filterItem.setVisible(!drawerOpen);

			MenuItem scouting = menu.findItem(R.id.menu_explore_contacts_map);
			
			// Scouting is only available when a contacts endpoint is defined
			if (endpoint == null || endpoint.equalsIgnoreCase("") || endpoint.equalsIgnoreCase("nd"))
				scouting.setVisible(false);
			else {
				// The explore icon follows the scouting flag set in onExploreModeChanged.
				if (this.scouting)
					menu.findItem(R.id.menu_explore_contacts_map).setIcon(R.drawable.ic_menu_explore_on);
				else
					menu.findItem(R.id.menu_explore_contacts_map).setIcon(R.drawable.ic_menu_explore);
				scouting.setVisible(!drawerOpen);
			}
			
		} 

		return super.onPrepareOptionsMenu(menu);
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		
		return super.onOptionsItemSelected(item);
		
	}

	/**
	 * The click listener for ListView items in the navigation drawer 
	 *
	 */
	private final class DrawerItemClickListener implements ListView.OnItemClickListener {

		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			selectDrawerItem(position);
			
		}
		
	}

	/**
	 * Fragments method calls start here
	 */
	@Override
	public final void onFilterSave(ContactsFilterBean filter) {
		
		Log.i(TAG, TAG + " onContactsMenuClick() method");
		
		// The stored filter is passed in the arguments of every fragment created later, so it
		// survives a switch between list and map.
		this.filter = filter;
		
		ContactsListFragment listFragment = null;
		try{
			listFragment = (ContactsListFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
		} catch (Exception e) {
		}
		
		ContactsMapFragment mapFragment = null;
		try{
			mapFragment = (ContactsMapFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
		} catch (Exception e) {
		}
		
		if (listFragment != null) {
			
			// Invalidating the menu refreshes the filter icon for the new filter.
			supportInvalidateOptionsMenu();
			listFragment.applyFilter(filter);
			
		} else if (mapFragment != null){
			
			supportInvalidateOptionsMenu();
			// The map fragment gets a new bean built from the filter's fields, while the list
			// fragment receives the same instance.
			mapFragment.contactsFilter = new ContactsFilterBean(filter.contactState, filter.contactResult, filter.contactCategory, filter.contactType, filter.contactOrigin, filter.contactUser);
			// Nothing is reloaded until the map exists.
			if(mapFragment.map != null){
				mapFragment.map.b();
				if(mapFragment.exploreMode){
					// In explore mode, online use loads the scouting list. Offline use falls back
					// to the contacts shown on the map and warns the user.
					if(DialogUtils.isConnected(mapFragment.getActivity()))
						mapFragment.loadScoutingList();
					else {
						Log.e(ContactsMapFragment.TAG, ContactsMapFragment.TAG + " : No Internet connection");
						mapFragment.loadContactsOnMap();
						DialogUtils.showAlert(mapFragment.getActivity(), null, mapFragment.getResources().getString(R.string.warn_connection)); 
					}
				} else
					mapFragment.loadContactsOnMap();
			}

		}
		
	}
	
	@Override
	public final void onExploreModeChanged(boolean exploreMode) {
		
		Log.i(TAG, TAG + " onScoutingClick() method");
		
		// Only the menu is refreshed here. The map fragment keeps its own explore state.
		this.scouting = exploreMode;
		supportInvalidateOptionsMenu();
		
	}
	
	/**
	 * Select the fragment from the navigation drawer 
	 * Swap UI fragments here
	 * 
	 * @param position The drawer option selected by the user
	 */
	private void selectDrawerItem(int position) {

		// Position 0 shows the list, 1 shows the map and 2 closes the activity. Any other position
		// only updates the drawer.
		Bundle args = new Bundle();
		
		// Switch to view the selected item in the given position
		switch (position) {
			case 0:
				ContactsListFragment listFragment = null;
				try{
					listFragment = (ContactsListFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
				} catch (Exception e) {
				}
				
				// Picking the fragment already shown only closes the drawer. The early return
				// skips the highlight update below.
				if (listFragment != null) {
					
					drawerLayout.closeDrawers();
					return;
					
				} else {
					
					// Refresh the actions bar items
					supportInvalidateOptionsMenu();
					
					// Refresh the title in the actions bar
					currentTitle = drawerTitles[position];
					getActionBar().setTitle(drawerTitles[position]);
					
					// Initialize a new instance of the list of contacts
					args.putParcelable("contacts_filter", filter);
					Fragment contactsList;
					contactsList = new ContactsListFragment();
					contactsList.setArguments(args);
	
					// Swap the main content of the activity
					FragmentManager fragmentManager = getSupportFragmentManager();
					// The commit is scheduled, so findFragmentById still returns the old fragment
					// until the transaction runs.
					fragmentManager.beginTransaction().replace(R.id.content_frame, contactsList).commit();
					
				}
				
				break;
				
			// The map needs Google Play services. For result codes other than success and
			// update-required, no fragment is swapped, but the item is still highlighted below.
			case 1:
				/* Verify the google play services package current version in device */
				int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
				
				// There is no problem, so show map fragment
				if (resultCode == ConnectionResult.SUCCESS) {
					
					ContactsMapFragment mapFragment = null;
					try{
						mapFragment = (ContactsMapFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
					} catch (Exception e) {
					}
					
					if (mapFragment != null) {
						
						drawerLayout.closeDrawers();
						return;
						
					} else {
						
						// Refresh the actions bar items
						supportInvalidateOptionsMenu();

						// Refresh the title in the actions bar
						currentTitle = drawerTitles[position];
						getActionBar().setTitle(drawerTitles[position]);

						// Initialize a new instance of the map of contacts
						args.putParcelable("contacts_filter", filter);
						Fragment contactsMap;
						contactsMap = new ContactsMapFragment();
						contactsMap.setArguments(args);

						// Swap the main content of the activity
						FragmentManager fragmentManager = getSupportFragmentManager();
						fragmentManager.beginTransaction().replace(R.id.content_frame, contactsMap).commit();
						
					}

				} else if (resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
					
					// Warn the user that Google Play services must be updated
					DialogUtils.showAlert(ContactsActivity.this,
							null,
							getResources().getString(R.string.warn_play_service_version_update_label));
					// The early return keeps the map item from being highlighted when no map is
					// shown.
					drawerLayout.closeDrawers();
					return;
					
				}

				break;
			case 2:
				// Position 2 ends the activity instead of swapping a fragment.
				finish();
				break;
			default:
				break;
		}

		// Highlight the selected item and close the drawer
		drawerList.setItemChecked(position, true);
		drawerLayout.closeDrawer(drawerList);

	}

}
