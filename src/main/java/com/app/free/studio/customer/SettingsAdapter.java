/*
 * Binds a list of SettingItem descriptions to rows of one shared layout, choosing for each item
 * which parts of the row show. getView inflates or reuses a row and its holder and gives
 * non-header rows a background. It then calls bindItem, which sets the title, one right-hand
 * widget and the select label from the item's fields; the widget is a switch, a color swatch, or
 * an arrow with a subtitle. Header rows hide the row body and are disabled for clicks. A switch's
 * state is read from LockSettings under its toggle option's name.
 */
package com.app.free.studio.customer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.os.locker.R;
import com.app.free.studio.view.CustomerView;
import com.app.free.studio.view.IosSwitch;

import java.util.List;

@SuppressLint("UseSparseArrays")
public final class SettingsAdapter extends BaseAdapter {

	/**
	 * Stored as given, not copied; a null list reads as empty in getCount.
	 */
	private List<SettingItem> items;
	private Context context;
	private int itemHeight;
	private LayoutParams layoutParams;

	/**
	 * Values for SettingItem.type; getView binds nothing for any other value, so a recycled row
	 * would keep its previous content.
	 */
	public static final class ItemType {
		protected ItemType(){}
		public static final int TYPE_HEADER = 1;
		public static final int TYPE_SWITCH = 2;
		public static final int TYPE_TEXT = 3;
		public static final int TYPE_ARROW = 4;
		public static final int TYPE_COLOR = 5;
		private static final int[] values = { TYPE_HEADER, TYPE_SWITCH, TYPE_TEXT, TYPE_ARROW, TYPE_COLOR };

		/**
		 * Returns a clone so callers cannot change the shared array.
		 */
		public static int[] copyValues() {
			return values.clone();
		}
	}

	static final class SettingViewHolder {
		LinearLayout itemBg;
		ImageView icon;
		TextView title;
		TextView subtitle;
		TextView arrowLeft;
		TextView selectLabel;
		CustomerView colorView;
		IosSwitch toggle;
	}

	/**
	 * name is the LockSettings key for the switch, and checked is the state used when nothing is
	 * saved under it.
	 */
	public static final class ToggleOption {
		public String name;
		public boolean checked;

		public ToggleOption(String name, boolean checked) {
			this.name = name;
			this.checked = checked;
		}
	}

	/**
	 * A value of -1 marks titleRes, subtitleRes, style and extra as unset; mode starts at
	 * View.GONE, and only a mode of 0 selects the color view in bindItem.
	 */
	public static class SettingItem {
		public ToggleOption toggleOption = null;
		public int type;
		public int titleRes = -1;
		public String title = null;
		public String subtitle = null;
		public int subtitleRes = -1;
		public int visibility = View.GONE;
		public int extra = -1;
		public int mode = View.GONE;
		public Typeface typeface = null;
		public int style = -1;
		public Drawable drawable = null;

		/**
		 * The only constructor that keeps subtitleRes; with a non-null toggle option the item
		 * binds as a switch row.
		 */
		public SettingItem(ToggleOption toggleOption, int type, int titleRes, int subtitleRes) {
			this.toggleOption = toggleOption;
			this.type = type;
			this.titleRes = titleRes;
			this.subtitleRes = subtitleRes;
		}

		/**
		 * Titles the row with a string and sets the select label's visibility; subtitleRes stays
		 * -1, so the subtitle is empty.
		 */
		public SettingItem(ToggleOption toggleOption, int type, String title, int subtitleRes, int visibility) {
			this.toggleOption = toggleOption;
			this.type = type;
			this.title = title;
			this.subtitleRes = -1;
			this.visibility = visibility;
		}

		/**
		 * Stores no toggle option and leaves mode at View.GONE, so the row binds as an arrow row
		 * with this literal subtitle.
		 */
		public SettingItem(ToggleOption toggleOption, int type, int titleRes, String subtitle) {
			this.type = type;
			this.titleRes = titleRes;
			this.subtitle = subtitle;
		}

		/**
		 * The typeface is applied to the title without a style, because style stays -1.
		 */
		public SettingItem(ToggleOption toggleOption, int type, String title, int subtitleRes, Typeface typeface, int visibility) {
			this.type = type;
			this.title = title;
			this.subtitleRes = -1;
			this.typeface = typeface;
			this.visibility = visibility;
		}

		/**
		 * The style is passed with the typeface to setTypeface when the title is bound.
		 */
		public SettingItem(ToggleOption toggleOption, int type, String title, int subtitleRes, Typeface typeface, int style, int visibility) {
			this.type = type;
			this.title = title;
			this.subtitleRes = -1;
			this.typeface = typeface;
			this.style = style;
			this.visibility = visibility;
		}

		// Color item: mode 0 shows the color view filled with extra
		public SettingItem(ToggleOption toggleOption, int type, int titleRes, int subtitleRes, int mode, int extra) {
			this.type = type;
			this.titleRes = titleRes;
			this.subtitleRes = -1;
			this.mode = 0;
			this.extra = extra;
		}
	}

	public SettingsAdapter(List<SettingItem> items, Context context) {
		this.context = context;
		this.items = items;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows cannot be clicked or selected.
		return !(items.get(position).type == ItemType.TYPE_HEADER);
	}

	@Override
	public int getCount() {
		return (items == null) ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		SettingViewHolder holder;
		if (view == null) {
			holder = new SettingViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.setting_list_item, null);
			holder.icon = (ImageView) view.findViewById(R.id.image_icon);
			holder.title = (TextView) view.findViewById(R.id.textValue);
			holder.toggle = (IosSwitch) view.findViewById(R.id.ios_switch);
			holder.arrowLeft = (TextView) view.findViewById(R.id.arrow_left);
			holder.itemBg = (LinearLayout) view.findViewById(R.id.item_bg);
			// Looked up by the same id as arrowLeft, so both fields hold one TextView, and its
			// visibility follows whichever is set last.
			holder.subtitle = (TextView) view.findViewById(R.id.arrow_left);
			holder.selectLabel = (TextView) view.findViewById(R.id.select);
			holder.colorView = (CustomerView) view.findViewById(R.id.color);
			view.setTag(holder);
		} else {
			holder = (SettingViewHolder) view.getTag();
		}
		// Computed once, on the first getView: 18% of the screen width, so a screen 1080 pixels
		// wide gives a height of 194 (194.4 truncated).
		if (layoutParams == null) {
			itemHeight = (int) (LockSettings.getScreenWidth(context) * 0.18);
			layoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
		}

		SettingItem item = items.get(position);

		switch (item.type) {
			// Header rows get no background, because bindItem hides their body anyway.
			case ItemType.TYPE_HEADER:
				bindItem(holder, item, ItemType.TYPE_HEADER);
				break;
			case ItemType.TYPE_SWITCH:
				holder.itemBg.setBackgroundResource(R.drawable.setting_list_bg);
				bindItem(holder, item, ItemType.TYPE_SWITCH);

				break;
			case ItemType.TYPE_TEXT:
				holder.itemBg.setBackgroundResource(R.drawable.setting_list_bg);
				bindItem(holder, item, ItemType.TYPE_TEXT);
				break;
			case ItemType.TYPE_ARROW:
				holder.itemBg.setBackgroundResource(R.drawable.setting_list_bg);
				bindItem(holder, item, ItemType.TYPE_ARROW);
				break;
			case ItemType.TYPE_COLOR:
				holder.itemBg.setBackgroundResource(R.drawable.setting_list_bg);
				bindItem(holder, item, ItemType.TYPE_COLOR);
				break;
		}
		return view;
	}

	/**
	 * Fills a row from an item. Every branch sets each widget's visibility, so a recycled row
	 * keeps nothing from the item type it showed before.
	 */
	private void bindItem(SettingViewHolder holder, SettingItem item, int type) {
		if (type != ItemType.TYPE_HEADER) {
			holder.itemBg.setVisibility(View.VISIBLE);

			// A title resource takes precedence over a title string; with neither, the title is
			// hidden, and a later bind with a title makes it visible again.
			if (item.titleRes == -1 && item.title == null) {
				holder.title.setVisibility(View.GONE);
			} else {
				if (item.titleRes != -1) {
					holder.title.setText(item.titleRes);
				} else {
					holder.title.setText(item.title);
				}
				// The typeface is only set when the item has one, so a recycled row keeps any
				// typeface an earlier item gave its title.
				if (item.typeface != null) {
					if (item.style != -1) {
						holder.title.setTypeface(item.typeface, item.style);
					} else {
						holder.title.setTypeface(item.typeface);
					}
				}

				holder.icon.setVisibility(View.GONE);
				holder.title.setVisibility(View.VISIBLE);
			}

			// A toggle option wins first, then mode 0 shows the color swatch filled with extra,
			// and anything else shows the arrow and subtitle.
			if (item.toggleOption != null) {
				holder.toggle.setPrefKey(item.toggleOption.name);
				holder.toggle.setChecked(LockSettings.getBoolean2(context, item.toggleOption.name, item.toggleOption.checked));

				holder.toggle.setVisibility(View.VISIBLE);
				holder.arrowLeft.setVisibility(View.GONE);
				holder.subtitle.setVisibility(View.GONE);
				holder.colorView.setVisibility(View.GONE);
			} else if(item.mode == 0 ){
				holder.colorView.setVisibility(View.VISIBLE);
				holder.toggle.setVisibility(View.GONE);
				holder.arrowLeft.setVisibility(View.GONE);
				holder.subtitle.setVisibility(View.GONE);
				holder.colorView.setFillColor(item.extra);
			} else {
				holder.toggle.setVisibility(View.GONE);
				holder.arrowLeft.setVisibility(View.VISIBLE);
				holder.subtitle.setVisibility(View.VISIBLE);
				holder.colorView.setVisibility(View.GONE);
			}

			// A subtitle string takes precedence over a resource; with neither, the text is set to
			// empty to clear what a recycled row showed.
			if (item.subtitleRes == -1 && item.subtitle == null) {
				holder.subtitle.setText("");
			} else if (item.subtitle != null) {
				holder.subtitle.setText(item.subtitle);
			} else {
				holder.subtitle.setText(item.subtitleRes);
			}
		} else {
			holder.itemBg.setVisibility(View.GONE);
		}
		// Applies to header rows too; it defaults to GONE.
		holder.selectLabel.setVisibility(item.visibility);
	}
}
