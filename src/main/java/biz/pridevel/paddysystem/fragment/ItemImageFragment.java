/*
 * Shows item images full screen in a dialog, one swipeable page per item. setArguments stores the
 * images directory name, the item list and the start index. onCreateDialog then resolves the
 * directory through ImageStorage and either shows a warning label or builds the pager adapter and
 * opens it on the start page. Each page looks up its own item's image file by itemId in that
 * directory.
 */
package biz.pridevel.paddysystem.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import biz.pridevel.paddysystem.R;
import biz.pridevel.paddysystem.bean.ItemInfoBean;
import biz.pridevel.paddysystem.task.ImageStorage;

import com.a.b.j;

import java.io.File;
import java.util.ArrayList;

public class ItemImageFragment extends DialogFragment {
	
	private static final String TAG = ItemImageFragment.class.getSimpleName();
	
	/**
	 * Static, so every instance and its adapter read the list from the most recent setArguments
	 * call.
	 */
	private static ArrayList<ItemInfoBean> itemInfos = null;
	
	private String imagesDir;
	private String imagePath;
	/**
	 * Index of the page the pager opens on; it reads as 0 when "current_item" is absent.
	 */
	private int currentItem;
	
	private ViewPager viewPager;
	private ItemImagePagerAdapter pagerAdapter;
	private TextView warningLabel;
	
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		this.imagesDir = args.getString("images");
		ItemImageFragment.itemInfos = args.getParcelableArrayList("info_items");
		this.currentItem = args.getInt("current_item");
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.fragment_item_image);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setLayout(
				WindowManager.LayoutParams.MATCH_PARENT, 
				WindowManager.LayoutParams.MATCH_PARENT
		);
		
		viewPager = (ViewPager) dialog.findViewById(R.id.item_image_viewpager);
		warningLabel = (TextView) dialog.findViewById(R.id.item_image_warn_label);
		
		// Get the path.
		imagePath = ImageStorage.getImagesDirPath(this.imagesDir);
		
		// Check the path.
		if (imagePath == null || imagePath.equalsIgnoreCase("")) {
			// A null or empty path from ImageStorage swaps the pager for the warning label, and no
			// adapter is created in that case.
			viewPager.setVisibility(View.GONE);
			warningLabel.setVisibility(View.VISIBLE);
		} else {
			viewPager.setVisibility(View.VISIBLE);
			warningLabel.setVisibility(View.GONE);
			pagerAdapter = new ItemImagePagerAdapter(getActivity(), ItemImageFragment.itemInfos);
			viewPager.setAdapter(pagerAdapter);
			// Called after setAdapter, so the index refers to the list just handed to the pager.
			viewPager.setCurrentItem(this.currentItem);
		}
		
		return dialog;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		j.b(getActivity()).a(this);
		j.b(getActivity()).y.a();
		// Call super method.
		super.onDismiss(dialog);
	}

	/**
	 * Builds one plain view per item. The view itself is the page key, so isViewFromObject
	 * compares by identity and destroyItem removes that same view.
	 */
	private final class ItemImagePagerAdapter extends PagerAdapter {
		
		private Activity activity;
		private ArrayList<ItemInfoBean> items = null;
		
		public ItemImagePagerAdapter(Activity activity, ArrayList<ItemInfoBean> items) {
			this.activity = activity;
			this.items = items;
		}

		@Override
		public int getCount() {
			// Needs a non-null list, which means setArguments must have received "info_items".
			return this.items.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == (View) object);
		}
		
		@Override
		public Parcelable saveState() {
			// Null means the adapter saves no state of its own; pages are rebuilt from the list.
			return null;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Create layout inflater.
			LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// Set the layout and get views.
			View itemImageView = inflater.inflate(R.layout.item_image, null);
			// The page is inflated with no parent and only attached to the pager below, at index
			// 0.
			ImageView imageView = (ImageView) itemImageView.findViewById(R.id.item_full_screen_image);
			
			// Check the image path
			if (imagePath != null && !imagePath.equalsIgnoreCase("")) {
				// Get the file associated with this item.
				File imageFile = ImageStorage.getImageFile(
						ItemImageFragment.this.imagesDir, 
						this.items.get(position).itemId
				);
				// Check the file.
				if (imageFile != null) {
					// Load the picture.
					j.a(imageView)
					.e()
					.f()
					.a(R.drawable.image_not_found)
					.b(imageFile.getAbsolutePath());
				} else {
					// With no file the placeholder drawable is shown directly; with a file, the
					// same drawable is also passed along in the chain above.
					imageView.setImageResource(R.drawable.image_not_found);
				}
			}
			
			((ViewPager) container).addView(itemImageView, 0);
			// The returned view is the key the pager later hands back to isViewFromObject and
			// destroyItem.
			return itemImageView;
		}

		/**
		 * object is the view that instantiateItem returned for this position.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
		
	}
	
}
