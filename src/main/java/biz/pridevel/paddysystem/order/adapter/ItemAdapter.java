/*
 * Fills article rows from a cursor. newView inflates row_item_list and keeps twelve child views in
 * a holder tag. bindView copies the current row's text columns into labels, decides whether a
 * thumbnail is shown, toggles three flag icons and rebuilds a strip of promotion star icons. The
 * thumbnail switch comes from the V0000_IMGSLIST option and the image directory path. Both are
 * read once in the constructor, so a changed option affects only adapters created afterwards. The
 * row's cursor position alternates the background.
 */
package biz.pridevel.paddysystem.order.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.pridevel.paddysystem.options.OptionsManager;
import biz.pridevel.paddysystem.order.R;
import biz.pridevel.paddysystem.task.ImageStorage;

import java.io.File;

public class ItemAdapter extends CursorAdapter {
	
    private static final String logTag = ItemAdapter.class.getSimpleName();
    
    private Context context;
    private final LayoutInflater inflater;
    
    private OptionsManager settings;
    private String imagesListValue;
    private String imageDirName;

    public ItemAdapter(Context context) {
        super(context, null, true);

        this.context = context;
        inflater = LayoutInflater.from(context);

    	this.settings = new OptionsManager(context);
    	
    	// Only the exact value "1", compared without case, enables thumbnails in bindView.
    	this.imagesListValue = settings.getOption("V0000_IMGSLIST");
    	
    	// A null or empty path hides every thumbnail even when the option enables them.
    	imageDirName = ImageStorage.getImagesDirPath("paddy_order");

    }
    
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    	
        if (cursor != null && cursor.getCount() > 0){
        	
        	ItemViewHolder viewHolder = (ItemViewHolder) view.getTag();
            
        	int itemIdIndex = cursor.getColumnIndex("articolo_id");
        	int titleIndex = cursor.getColumnIndex("descrlist");
        	int subtitleIndex = cursor.getColumnIndex("subdescrlist");
        	int amountIndex = cursor.getColumnIndex("qntlist");
        	int omaIndex = cursor.getColumnIndex("omalist");
        	int returnIndex = cursor.getColumnIndex("resolist");
        	int priceIndex = cursor.getColumnIndex("prezzolist");
        	
        	viewHolder.titleLabel.setText(cursor.getString(titleIndex));
        	// Only the subtitle is passed through Html.fromHtml, so tags in that column render as
        	// formatting while the other labels show raw text.
        	viewHolder.subtitleLabel.setText(Html.fromHtml(cursor.getString(subtitleIndex)));
        	viewHolder.amountLabel.setText(cursor.getString(amountIndex));
        	viewHolder.omaLabel.setText(cursor.getString(omaIndex));
        	viewHolder.returnLabel.setText(cursor.getString(returnIndex));
        	viewHolder.priceLabel.setText(cursor.getString(priceIndex));
        	
			// Null and empty are tested first, so equalsIgnoreCase never runs on null. Any value
			// other than "1", including null and empty, takes this branch and hides the image.
			if (imagesListValue == null || imagesListValue.equalsIgnoreCase("") || 
					!imagesListValue.equalsIgnoreCase("1")) {
				viewHolder.image.setVisibility(View.GONE);
				// The cast requires infoLayout's parent to be a RelativeLayout. Aligning it to the
				// parent's left lets the text block use the space the hidden image would take.
				RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams)
						viewHolder.infoLayout.getLayoutParams();
				layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				viewHolder.infoLayout.setLayoutParams(layoutParams2);
			} else {
				if (imageDirName == null || imageDirName.equalsIgnoreCase("")){
					viewHolder.image.setVisibility(View.GONE);
					RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams)
							viewHolder.infoLayout.getLayoutParams();
					layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					viewHolder.infoLayout.setLayoutParams(layoutParams2);
				} else {
					// The thumbnail name is "thumb_" plus the article id, so id 1234 looks for
					// thumb_1234 under the paddy_order image storage.
					File image = ImageStorage.getImageFile("paddy_order",
							"thumb_" + cursor.getString(itemIdIndex));
					if (image != null){
						viewHolder.image.setVisibility(View.VISIBLE);
						// The call chain receives the image view, the image_not_found resource and
						// the file's absolute path.
						com.a.b.j.a(viewHolder.image)
								.f()
								.a(R.drawable.image_not_found)
								.b(image.getAbsolutePath());
					}else{
						// With no file, the placeholder drawable is set directly on the image
						// view.
						viewHolder.image.setImageResource(R.drawable.image_not_found);
					}
				}
			}
        	
        	int prioritario2Index = cursor.getColumnIndex("prioritario");
        	String priorityStr = cursor.getString(prioritario2Index);
        	
        	// Each flag column hides its icon only on exactly "0". Any other value, such as "1" or
        	// "2", shows it. The same rule applies to the history and rifat flags below.
        	if (priorityStr.equalsIgnoreCase("0")){
        		viewHolder.priorityIcon.setVisibility(View.GONE);
        	}else{
        		viewHolder.priorityIcon.setVisibility(View.VISIBLE);
        	}
        	
        	int storicIndex = cursor.getColumnIndex("constorico");
        	String storicStr = cursor.getString(storicIndex);
        	
        	if (storicStr.equalsIgnoreCase("0")){
        		viewHolder.historyIcon.setVisibility(View.GONE);
        	}else{
        		viewHolder.historyIcon.setVisibility(View.VISIBLE);
        	}
        	
        	int rifatIndex = cursor.getColumnIndex("rifatturaz");
        	String rifatStr = cursor.getString(rifatIndex);
        	
        	if (rifatStr.equalsIgnoreCase("0")){
        		viewHolder.rifatIcon.setVisibility(View.GONE);
        	}else{
        		viewHolder.rifatIcon.setVisibility(View.VISIBLE);
        	}
        	
        	// Recycled rows still hold the previous item's stars. Clearing first keeps icons from
        	// piling up as the list scrolls.
        	viewHolder.imagesLayout.removeAllViews();
        	
        	int promoStarColumn =
        			cursor.getColumnIndex("promostarlist");
        	
        	String starStr = cursor.getString(promoStarColumn);
        	
        	// Star codes are comma-separated, so "1,3" gives two icons, yellow then green. An
        	// empty column splits into one empty code, which still produces one blank icon.
        	String[] starsList = starStr.split(",");

        	int paddingdp = 5;
        	float density = this.context.getResources().getDisplayMetrics().density;
        	// Converts 5 dp to pixels by adding 0.5 and truncating. Density 1.5 gives 7.5 + 0.5 =
        	// 8 px. Density 2.0 gives 10.5, which truncates to 10 px.
        	int paddingpx = (int) (density * paddingdp + 0.5f);

        	if (starsList.length > 0){
        		for(int i = 0; i < starsList.length; i++){
        			ImageView imageView = new ImageView(this.context);
        			imageView.setPadding(paddingpx, paddingpx, paddingpx, paddingpx);
        			// A code other than 1, 2 or 3 still adds a padded image view, just with no
        			// background.
        			if(starsList[i].equals("1")){
        				imageView.setBackgroundResource(R.drawable.yellow_star_promo);
        			}
        			if(starsList[i].equals("2")){
        				imageView.setBackgroundResource(R.drawable.red_star_promo);
        			}
        			if(starsList[i].equals("3")){
        				imageView.setBackgroundResource(R.drawable.green_star_promo);
        			}
        			
        			viewHolder.imagesLayout.addView(imageView);
        		}
        	}
        	
        	
        	// Even positions are gray and odd ones white. This is reset on each bind because views
        	// are recycled.
        	if (cursor.getPosition() % 2 == 0)
        		view.setBackgroundColor(this.context.getResources().getColor(R.color.puddy_gray));
        	else
        		view.setBackgroundColor(this.context.getResources().getColor(R.color.puddy_white));
        	
        }
        
    }
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        
        // Inflated against parent for its layout params but not attached, since the list attaches
        // the view itself.
        View view = inflater.inflate(R.layout.row_item_list, parent, false);
        
        ItemViewHolder viewHolder = new ItemViewHolder();
        viewHolder.image = (ImageView) view.findViewById(R.id.item_info_image);
        viewHolder.infoLayout= (LinearLayout) view.findViewById(R.id.item_info_layout);
        viewHolder.titleLabel = (TextView) view.findViewById(R.id.item_title_label);
        viewHolder.subtitleLabel = (TextView) view.findViewById(R.id.item_subtitle_label);
        viewHolder.amountLabel = (TextView) view.findViewById(R.id.item_amount_label);
        viewHolder.omaLabel = (TextView) view.findViewById(R.id.item_oma_label);
        viewHolder.returnLabel = (TextView) view.findViewById(R.id.item_return_label);
        viewHolder.priceLabel = (TextView) view.findViewById(R.id.item_price_label);
        viewHolder.priorityIcon = (ImageView) view.findViewById(R.id.item_priority_image);
        viewHolder.historyIcon = (ImageView) view.findViewById(R.id.item_history_image);
        viewHolder.rifatIcon = (ImageView) view.findViewById(R.id.item_rifat_image);
        viewHolder.imagesLayout = (LinearLayout) view.findViewById(R.id.item_images_layout);

        view.setTag(viewHolder);
        return view;
    }
    
    /**
     * Filled once in newView and read back from the view tag in every bindView.
     */
    private final class ItemViewHolder {
    	ImageView image;
    	LinearLayout infoLayout;
        TextView titleLabel;
        TextView subtitleLabel;
        TextView amountLabel;
        TextView omaLabel;
        TextView returnLabel;
        TextView priceLabel;
        ImageView priorityIcon;
        ImageView historyIcon;
        ImageView rifatIcon;
        LinearLayout imagesLayout;
    }
    
}
