package biz.pridevel.paddysystem.order.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import biz.pridevel.paddysystem.bean.ContactsFilterBean;
import biz.pridevel.paddysystem.config.DatabaseHelper;
import biz.pridevel.paddysystem.options.OptionsManager;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.order.activity.ContactFormActivity;
import biz.pridevel.paddysystem.order.adapter.ContactsListAdapter;

/**
 * The contacts as a list: the rows of the map's query 68, narrowed by the filter and the search. A row opens its contact
 * form, as a marker's info window does; the add item opens the form on the cleared new-contact template.
 */
public class ContactsListFragment extends ListFragment implements SearchView.OnQueryTextListener {

	private DatabaseHelper database;
	private ContactsListAdapter listAdapter;
	private ContactsFilterBean contactsFilter;
	private String searchQuery = "";

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		contactsFilter = args.getParcelable("contacts_filter");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		database = DatabaseHelper.getInstance(getActivity(), "paddy_order.db");
		listAdapter = new ContactsListAdapter(getActivity());
		setListAdapter(listAdapter);
		setEmptyText(getString(R.string.contacts_empty_label));
	}

	/** Reloads on each return, so a contact saved in the form shows. */
	@Override
	public void onResume() {
		super.onResume();
		loadContacts();
	}

	/** Called by the host when the filter is saved. */
	public final void applyFilter(ContactsFilterBean filter) {
		contactsFilter = filter;
		loadContacts();
	}

	private void loadContacts() {
		String[] queryParams = {contactsFilter.contactState, contactsFilter.contactState,
				contactsFilter.contactResult, contactsFilter.contactCategory, contactsFilter.contactType,
				contactsFilter.contactOrigin, contactsFilter.contactUser, "%" + searchQuery + "%"};
		listAdapter.changeCursor(database.runQuery(68, queryParams));
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long rowId) {
		Cursor cursor = (Cursor) listAdapter.getItem(position);
		Intent intent = new Intent(getActivity(), ContactFormActivity.class);
		intent.putExtra("id", cursor.getString(cursor.getColumnIndex("id")));
		startActivity(intent);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_contacts_list, menu);
		((SearchView) menu.findItem(R.id.menu_search_contacts_list).getActionView()).setOnQueryTextListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menu_filter_contacts_list) {
			Bundle args = new Bundle();
			args.putParcelable("contacts_filter", contactsFilter);
			ContactsFilterDialogFragment filterDialog = new ContactsFilterDialogFragment();
			filterDialog.setArguments(args);
			filterDialog.show(getActivity().getSupportFragmentManager(), "fragment_contacts_filter_dialog");
			return true;
		} else if (itemId == R.id.menu_add_contacts_list) {
			database.clearNewContactQuery(new OptionsManager(getActivity()).getOption("CN0001_NEWCONTACTSQL"));
			startActivity(new Intent(getActivity(), ContactFormActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** As on the map, the search applies on submit; a null or empty query shows all, and so does clearing the field. */
	@Override
	public boolean onQueryTextSubmit(String query) {
		searchQuery = TextUtils.isEmpty(query) ? "" : query;
		loadContacts();
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		if (TextUtils.isEmpty(newText) && !searchQuery.isEmpty()) {
			onQueryTextSubmit(newText);
		}
		return true;
	}
}
