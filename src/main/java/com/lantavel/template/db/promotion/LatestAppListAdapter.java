/*
 * Shows promoted apps as list rows built from three parallel string lists. getCount takes the
 * number of market links, and getView inflates or reuses a row, sets its title and passes the icon
 * URL to the shared Universal Image Loader instance. The constructor configures and initializes
 * that loader singleton and the display options every row uses.
 */
package com.lantavel.template.db.promotion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantavel.template.db.R;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * Implementation of BaseAdapter that represents all latest apps.
 * Bind data with a item in UI.
 *
 */
public class LatestAppListAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater mInflater;
	DisplayImageOptions options;
	ArrayList<String> appTitles = new ArrayList<String>();
	ArrayList<String> appIconLinks = new ArrayList<String>();
	ArrayList<String> appMarketLinks = new ArrayList<String>();


	public LatestAppListAdapter(Context context, ArrayList<String> appTitles, ArrayList<String> appIconLinks,
			ArrayList<String> appMarketLinks) {
		mContext = context;
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
		.memoryCache(new LruMemoryCache(1048576))
		.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
		.build();
		ImageLoader.getInstance().init(config);

		// The caller's lists are kept by reference, not copied. getView indexes titles and icons
		// by positions counted from the market links, so all three lists must be the same length;
		// LatestAppsParser fills them together.
		this.appTitles = appTitles;
		this.appIconLinks = appIconLinks;
		this.appMarketLinks = appMarketLinks;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// One placeholder drawable covers loading, empty URI and failed load. In-memory caching
		// lets rows that scroll back into view show icons without fetching them again.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.promo_not_loaded) 
		.showImageForEmptyUri(R.drawable.promo_not_loaded) 
		.showImageOnFail(R.drawable.promo_not_loaded) 
		.cacheInMemory(true)
		.build();
	}

	public int getCount() {

		return appMarketLinks.size();
	}

	/**
	 * Every position returns no item and id 0, so callers must read row data from the lists by
	 * position.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public class LatestAppItemHolder {
		TextView txtlatestAppTitle;
		ImageView latestAppIcon;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		LatestAppItemHolder holder;
		// A null convertView means no row can be reused: a new row is inflated and its two views
		// are cached in a holder tag, so later reuse skips findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.keyboard_list_item, parent, false);
			holder = new LatestAppItemHolder();

			holder.latestAppIcon = (ImageView) convertView.findViewById(R.id.latestAppIcon);
			holder.txtlatestAppTitle = (TextView) convertView.findViewById(R.id.latestAppTitle);

			convertView.setTag(holder);
		} else {
			holder = (LatestAppItemHolder) convertView.getTag();
		}

		holder.txtlatestAppTitle.setText(appTitles.get(position));
		ImageLoader.getInstance().displayImage(appIconLinks.get(position), holder.latestAppIcon, options);

		return convertView;

	}

}
