/*
 * Fills a ListView with one row per PackageInfo in the given list, showing the app label, its icon
 * and a switch keyed by the package name. Icons load off the UI thread: getView queues the row's
 * ViewHolder on an ImageLoader worker. The worker reads the icon through PackageManager and posts
 * it to IconHandler on the thread that built the adapter. The handler sets the icon on the row if
 * the row still shows that package, and caches it by package name. attachListView must be called
 * before icons arrive, and release tears the whole pipeline down.
 */
package com.app.free.studio.customer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.libs.ImageLoader;
import com.app.free.studio.libs.LruWeakCache;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.os.locker.R;
import com.app.free.studio.view.IosSwitch;

import java.util.List;

@SuppressLint("UseSparseArrays")
public final class AppListAdapter extends BaseAdapter {

	/**
	 * Icons keyed by package name and sized to the package count; getView reads it and IconHandler
	 * fills it.
	 */
	private LruWeakCache<String, Drawable> iconCache;
	private Context context;
	private ListView listView;
	private PackageManager packageManager;
	private ImageLoader iconLoader;
	/**
	 * Created while the adapter is constructed, so its messages are handled on the looper of the
	 * constructing thread.
	 */
	private IconHandler iconHandler = new IconHandler();
	// Pause icon loading while the list is scrolling
	private OnScrollListener scrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Touch scrolls and flings pause the loader so queued holders wait; going idle resumes
			// it and wakes the worker.
			switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					iconLoader.setPaused(false);
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					iconLoader.setPaused(true);
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					iconLoader.setPaused(true);
					break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * Each holder is both the tag of its row view and the item queued in the loader; position and
	 * packageName record what the row shows now, so a late icon can be checked against them.
	 */
	static final class ViewHolder {
		LinearLayout itemBg;
		ImageView appIcon;
		TextView appName;
		IosSwitch toggle;

		String packageName;

		int position;
	}
	/**
	 * Receives loaded icons on the adapter's thread and applies them to rows still on screen.
	 */
	final class IconHandler extends Handler {
		private AppListAdapter adapter;

		private IconHandler() {
			super();
			this.adapter = AppListAdapter.this;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					try {
						// findViewWithTag finds a view only while this holder is still the tag of
						// a view in the list; if none is found, the icon is neither shown nor
						// cached.
						final View view = adapter.listView.findViewWithTag(((IconMessage) msg.obj).tag);

						if (view != null) {
							final ViewHolder holder = (ViewHolder) ((IconMessage) msg.obj).tag;
							// The icon is set only while the holder's position is on screen and
							// the holder still shows the package the icon was loaded for;
							// otherwise the row would show an icon that belongs to another app.
							if (holder.position >= adapter.listView.getFirstVisiblePosition() && holder.position <= adapter.listView.getLastVisiblePosition()
									&& holder.packageName.equals(((IconMessage) msg.obj).packageName)) {
								((ImageView) view.findViewById(R.id.app_icon)).setImageDrawable(((IconMessage) msg.obj).icon);
							}

							// The icon is cached under the package it was loaded for, even when it
							// is not shown, so a later getView for that package skips the loader.
							adapter.iconCache.put(((IconMessage) msg.obj).packageName, ((IconMessage) msg.obj).icon);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		}
	}

	/**
	 * Carries the icon, the holder and the package name from the loader thread to IconHandler
	 * inside msg.obj.
	 */
	static final class IconMessage {

		private IconMessage() {
		}

		Drawable icon;
		Object tag;
		String packageName;
	}

	private List<PackageInfo> packages;

	/**
	 * The list must be non-null, because its size sets the cache size; it is stored as given, so
	 * release empties the caller's list too.
	 */
	public AppListAdapter(List<PackageInfo> packages, Context context) {
		this.context = context;
		packageManager = this.context.getPackageManager();
		this.packages = packages;
		iconCache = new LruWeakCache<String, Drawable>(this.packages.size());

		iconLoader = new ImageLoader() {
			@Override
			protected void onImageLoaded(final Object tag) {
				// Send callback message
				final IconMessage message = new IconMessage();
				message.tag = tag;
				// Runs on the loader thread and resolves the icon from the holder's current
				// position; the package is kept with it, as the row may be rebound meanwhile.
				PackageInfo info = AppListAdapter.this.packages.get(((ViewHolder) tag).position);
				message.packageName = info.packageName;
				message.icon = packageManager.getApplicationIcon(info.applicationInfo);
				// Code 0 is the only one handleMessage acts on, and release removes pending
				// messages with this code.
				iconHandler.sendMessage(iconHandler.obtainMessage(0, message));
			}
		};

		// Start thread
		iconLoader.setPriority(3);
		// The priority of 3 set above is below Thread.NORM_PRIORITY (5), so icon work yields to
		// the UI; the worker starts at once and waits until getView enqueues a holder.
		iconLoader.start();
	}

	@Override
	public int getCount() {
		// Returns 0 once release has nulled the list.
		return (packages == null) ? 0 : packages.size();
	}

	@Override
	public Object getItem(int position) {
		return packages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;

		if( view == null ) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.app_list_item, null);
			holder.toggle = (IosSwitch) view.findViewById(R.id.ios_switch);
			holder.itemBg = (LinearLayout) view.findViewById(R.id.item_bg);
			holder.appName = (TextView) view.findViewById(R.id.app_name);
			holder.appIcon = (ImageView) view.findViewById(R.id.app_icon);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		PackageInfo info = packages.get(position);
		holder.position = position;
		holder.itemBg.setBackgroundResource(R.drawable.setting_list_bg);
		holder.itemBg.setVisibility(View.VISIBLE);
		holder.appName.setText(packageManager.getApplicationLabel(info.applicationInfo));
		holder.packageName = info.packageName;
		// A cache hit sets the icon at once; a miss clears the recycled row's old icon and queues
		// the holder, so a row reused from package A to package B stays blank until B's icon
		// arrives.
		if (iconCache.get(info.packageName) == null) {
			holder.appIcon.setImageDrawable(null);
			iconLoader.enqueue(holder);
		} else {
			holder.appIcon.setImageDrawable(iconCache.get(info.packageName));
		}
		// The switch uses the package name as its key, and its checked state comes from
		// LockSettings, defaulting to true when nothing is saved.
		holder.toggle.setPrefKey(info.packageName);
		holder.toggle.setChecked(LockSettings.getBoolean2(context, info.packageName, true));
		return view;

	}

	/**
	 * Must precede any icon delivery, since IconHandler reads this list's visible range and looks
	 * rows up in it.
	 */
	public void attachListView(ListView listView) {
		this.listView = listView;
		this.listView.setOnScrollListener(scrollListener);
	}

	/**
	 * Pending messages are removed first so the handler does not touch the cache after it is
	 * nulled; stopLoading then sets the worker's stop flag, drops its queue and wakes it so run
	 * returns.
	 */
	public void release() {
		iconHandler.removeMessages(0);
		iconCache.clear();
		iconCache = null;
		listView.setOnScrollListener(null);
		listView = null;
		scrollListener = null;

		packages.clear();
		packages = null;
		iconLoader.stopLoading();
		System.gc();
	}
}
