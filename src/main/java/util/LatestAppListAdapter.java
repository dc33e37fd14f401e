/*
 * Shows a list of apps, each row an icon and a title, taken from three lists the caller fills in
 * parallel so that one index picks the same app in each. The constructor sets up the shared image
 * loader and the display options. getView reuses row views through a holder kept in the view's
 * tag, picks a title for the device language through getLocalizedAppTitle, and hands the icon URL
 * to the loader. The loader fetches the icon off the UI thread and shows the launcher icon while
 * loading, for an empty URL or on failure.
 */
package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.widget.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LatestAppListAdapter extends BaseAdapter {
	ArrayList<String> appMarketLinks, appIconLinks;
	ArrayList<HashMap<String, String>> appTitles;
	LayoutInflater mInflater;
	Context mContext;
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	DisplayImageOptions options;

	public LatestAppListAdapter(Context context, ArrayList<HashMap<String, String>> appTitles, ArrayList<String> appIconLinks, ArrayList<String> appMarketLinks) {
		mContext = context;
		// Least-recently-used memory cache capped at 1 MB (1 * 1024 * 1024 = 1,048,576 bytes);
		// disc cache files are named from the hash code of the image URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
				.memoryCache(new LruMemoryCache(1 * 1024 * 1024))
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.build();

		// ImageLoader is a process-wide singleton, so this configuration applies to every caller
		// of getInstance.
		ImageLoader.getInstance().init(config);

		this.appTitles = appTitles;
		this.appIconLinks = appIconLinks;
		this.appMarketLinks = appMarketLinks;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_launcher)
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.showImageOnFail(R.drawable.ic_launcher)
		.cacheInMemory(true)
		.build();
	}


	@Override
	public int getCount() {
		// The row count follows the market link list, so the title and icon lists must be at least
		// as long or getView fails for the later rows.
		return appMarketLinks.size();
	}

	@Override
	public Object getItem(int index) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LatestAppItemHolder latestAppItemHolder;
		// Inflation and findViewById run only for a fresh row; recycled rows get their views back
		// from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.latest_app_list_item, null);
			// set up the ViewHolder
			latestAppItemHolder = new LatestAppItemHolder();
			// store the holder with the view.
			latestAppItemHolder.latestAppIcon = (ImageView) convertView.findViewById(R.id.latestAppIcon);
			latestAppItemHolder.txtlatestAppTitle = (TextView) convertView.findViewById(R.id.latestAppTitle);
			convertView.setTag(latestAppItemHolder);
		} else {
			// just use the ViewHolder
			latestAppItemHolder = (LatestAppItemHolder) convertView.getTag();
		}

		// Title and icon are read by the same position, relying on the lists being parallel.
		latestAppItemHolder.txtlatestAppTitle.setText(getLocalizedAppTitle(appTitles.get(position)));
		ImageLoader.getInstance().displayImage(appIconLinks.get(position), latestAppItemHolder.latestAppIcon, options);
		
		return convertView;
	}

	String getLocalizedAppTitle (HashMap<String, String> appTitles) {
		if (appTitles != null) {
			// Only the language part of the locale is used, so de_DE and de_AT both look up "de".
			// If no key matches, the "en" entry is returned, which is null when the map has none.
			String phoneSetLanguage = mContext.getResources().getConfiguration().locale.getLanguage();
			// get a set of the entries
			Set set = appTitles.entrySet();
			// get an iterator
			Iterator i = set.iterator();
			// look for the title in the phone's language
			while(i.hasNext()){
				Map.Entry me = (Map.Entry)i.next();
				String key = (String) me.getKey();
				String value = (String) me.getValue();
				// Keys are compared ignoring case, so a key "DE" from the XML matches "de".
				if (phoneSetLanguage.equalsIgnoreCase(key)) {
					return value;
				}
			}
			// if localized app title not found return english
			return appTitles.get("en");
		} else {
			// A null map yields a fixed placeholder text in place of a title.
			return "Loading...";
		}
	}
	/**
	 * Holds the row's child views so they are looked up only once per inflated row.
	 */
	public class LatestAppItemHolder {
		ImageView latestAppIcon;
		TextView txtlatestAppTitle, txtlatestAppMarketLink;
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so the record of shown URIs is shared by all listeners and
		 * threads for the life of the process and only grows.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Example: the first completed load of a URI fades in over 200 ms and is recorded;
				// later loads of that URI appear at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 200);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
