/*
 * Fills a grid with sector categories, showing each category's type as its label. add stores
 * categories in itemList, which getCount and getItem read, and clear empties it along with the
 * superclass store. getView inflates layout_grid_event only when no recycled row is given,
 * alternates the background by position and then requests the logo. makeImageRequest reads the
 * viewHolder field that getView has just set, so the two must run in that order on the same
 * thread. Logos go through the ImageLoader and request cache held by AppController.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import classes.SecorCategory;

import com.android.volley.Cache;
import com.android.volley.toolbox.ImageLoader;
import com.weldetec.deals.AppController;
import com.weldetec.deals.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class Sector_Category_Adapter  extends ArrayAdapter{
	
	private List itemList = new ArrayList();
	/**
	 * Holder of the row being bound, passed to makeImageRequest through this field; it is valid
	 * only while getView runs.
	 */
	MyViewHolder viewHolder;

	public Sector_Category_Adapter(Context context, int resource) {
		super(context, resource);
	}

	public void add(SecorCategory object) {
		itemList.add(object);
		super.add(object);
	}

	/**
	 * Clears both the local list and the superclass store so the count seen by the grid matches.
	 */
	public void clear() {

		itemList.clear();
		super.clear();
	}

	public int getCount() {
		return this.itemList.size();
	}

	public SecorCategory getItem(int index) {
		return (SecorCategory) this.itemList.get(index);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) this.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.layout_grid_event, parent, false);
			viewHolder = new MyViewHolder();
			viewHolder.mainLayout=(LinearLayout) row.findViewById(R.id.mainlayout);
			viewHolder.imgView = (ImageView) row.findViewById(R.id.imgLogo);
			viewHolder.txtName = (TextView) row.findViewById(R.id.txtGridName);
			row.setTag(viewHolder);
		} else {
			viewHolder = (MyViewHolder) row.getTag();
		}
		// Even positions use layout1 and odd positions use layout3, so neighbouring cells differ.
		if(position%2==0){
			viewHolder.mainLayout.setBackgroundResource(R.drawable.layout1);
		}else{
			viewHolder.mainLayout.setBackgroundResource(R.drawable.layout3);
		}
		final SecorCategory category = getItem(position);
		
		// Must run after the holder is assigned above, since makeImageRequest reads viewHolder.
		makeImageRequest(category.getLogo());
		viewHolder.txtName.setText(category.getType());

		return row;
	}
	// Loads the logo into the current holder's ImageView and reads any cached entry for it
	private void makeImageRequest(String img_url) {

		ImageLoader imageLoader = AppController.getInstance().getImageLoader();

		// a reused row drops the request of the item it showed before, so a late answer can't replace this logo
		if (viewHolder.image != null)
			viewHolder.image.cancelRequest();
		// ico_loading shows while the logo loads and ico_error shows on failure. The container is
		// saved so the request can be cancelled if the row is reused.
		viewHolder.image = imageLoader.get(img_url, ImageLoader.getImageListener(viewHolder.imgView, R.drawable.ico_loading, R.drawable.ico_error));

		// Checks the request queue's cache for the raw response under this URL and decodes it as
		// UTF-8 when present.
		Cache cache = AppController.getInstance().getRequestQueue().getCache();
		Cache.Entry entry = cache.get(img_url);
		if (entry != null) {
			try {
				String data = new String(entry.data, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}

	}

	static class MyViewHolder {

		public ImageView imgView;
		public TextView txtName;
		public LinearLayout mainLayout;
		/**
		 * The logo load currently tied to this row.
		 */
		public ImageLoader.ImageContainer image;

	}


}
