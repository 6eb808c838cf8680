package biz.pridevel.paddysystem.order.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.order.fragment.DocumentListFragment;

/**
 * Hosts a single DocumentListFragment in movement_list_main_fragment, under an action bar in list
 * navigation mode with Up enabled.
 */
public class MovementsListMainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Initialize the super
		super.onCreate(savedInstanceState);
		
		// Set content view layout
		setContentView(R.layout.activity_movements_list_main);
		
		// Set the title
		setTitle(R.string.title_activity_movements_list_main);
		
		// Initialize the action bar
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Enable title displaying in the action bar
		getActionBar().setDisplayShowTitleEnabled(true);
		// Set NAVIGATION_MODE_LIST to actionbar for dropdown menu
		getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		
		if (savedInstanceState == null) {
			// Movements List Fragment
			DocumentListFragment movementsFragment = new DocumentListFragment();
			
			// Initialize transaction
			FragmentTransaction fragmentTransaction =  getSupportFragmentManager().beginTransaction();	
			
			// Add Fragment
			fragmentTransaction.add(R.id.movement_list_main_fragment, movementsFragment);
			
			// Commit the transaction
			fragmentTransaction.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean prevResult = true;
		
		switch (item.getItemId()) {
		// Up goes to the parent activity and finishes this one. Any other item gets the default
		// handling, and its result is returned.
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			break;
		default:
			prevResult = super.onOptionsItemSelected(item);
			break;
		}
		
		return prevResult;
	}
}
