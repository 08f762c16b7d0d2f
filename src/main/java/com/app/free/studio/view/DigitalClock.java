/*
 * A RelativeLayout that shows the time, an AM/PM marker and the date in child TextViews found
 * after inflation, styled from LockSettings preferences. onFinishInflate creates the calendar and
 * the AM/PM helper that the other methods use, so it has to run first. onAttachedToWindow
 * registers a broadcast receiver for time, timezone and locale changes, plus an observer on system
 * settings, and onDetachedFromWindow unregisters both. Settings changes refresh the time.
 * Broadcasts refresh both the time and the date through a briefly delayed runnable.
 */
package com.app.free.studio.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.free.studio.libs.Typefaces;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.os.locker.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class DigitalClock extends RelativeLayout {

	private Calendar calendar;
	private String format;
	private ContentObserver settingsObserver;
	private TextView clockView;
	private AmPmView amPm;
	private TextView dateView;
	private Context context;

	/**
	 * Registered with descendants on Settings.System, so any system setting change re-reads the
	 * 12/24-hour choice and redraws the time.
	 */
	class ClockObserver extends ContentObserver {
		public ClockObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			updateFormat();
			updateTime();
		}
	}

	/**
	 * Wraps the am_pm TextView. The strings come from the default locale's DateFormatSymbols,
	 * where index 0 is AM and index 1 is PM.
	 */
	final static class AmPmView {
		private TextView view;
		private String amText;
		private String pmText;

		AmPmView(View parent, Context context) {
			this.view = (TextView) parent.findViewById(R.id.am_pm);
			Typefaces.applyFont(context, "key_clock_font", this.view, true);
			String[] dfs = new DateFormatSymbols().getAmPmStrings();
			this.amText = dfs[0];
			this.pmText = dfs[1];
		}

		final TextView getTextView() {
			return this.view;
		}

		final void setColor(int color) {
			this.view.setTextColor(color);
		}

		final void setShown(boolean shown) {
			this.view
					.setVisibility(shown ? TextView.VISIBLE : TextView.GONE);
		}

		final void setAmPm(boolean isAm) {
			this.view.setText(isAm ? this.amText : this.pmText);
		}

		final void reloadStrings() {
			String[] dfs = new DateFormatSymbols().getAmPmStrings();
			this.amText = dfs[0];
			this.pmText = dfs[1];
		}
	}

	private final Handler handler = new Handler();
	private Runnable updater = new Runnable() {
		@Override
		public final void run() {
			updateTime();
			updateDate();
		}
	};

	private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(android.content.Context context,
				Intent intent) {
			String action = intent.getAction();
			if (action.equals("android.intent.action.TIMEZONE_CHANGED")) {
				// A new Calendar instance picks up the new default timezone, while the old
				// instance keeps its original zone.
				calendar = Calendar.getInstance();
			} else if (action.equals("android.intent.action.LOCALE_CHANGED")) {
				amPm.reloadStrings();
			}
			// Removing the pending update before posting merges a burst of broadcasts into a
			// single refresh 10 ms later.
			handler.removeCallbacks(updater);
			handler.postDelayed(updater, 10L);
		}
	};

	public DigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public DigitalClock(Context context) {
		this(context, null);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.clockView = (TextView) findViewById(R.id.timeDisplay);
		this.dateView = (TextView) findViewById(R.id.date);
		SharedPreferences pref = LockSettings.getPrefs(this.context);
		
		LockSettings.applyTextScale(context, clockView, "key_clock_new_size", 1);
		LockSettings.applyTextScale(context, dateView, "key_date_new_size", 1);
		
		// INVISIBLE rather than GONE keeps the hidden view's space in the layout.
		clockView.setVisibility(pref.getBoolean("key_clock_display", true) ? View.VISIBLE : View.INVISIBLE);
		dateView.setVisibility(pref.getBoolean("key_date_display", true) ? View.VISIBLE : View.INVISIBLE);
		
		clockView.setTextColor(pref.getInt("key_clock_color", Color.WHITE));
		dateView.setTextColor(pref.getInt("key_date_color", Color.WHITE));

		Typefaces.applyFont(this.context, "key_clock_font", this.clockView, true);
		Typefaces.applyFont(this.context, "key_date_font", this.dateView, true);
		this.amPm = new AmPmView(this, this.context);
		this.calendar = Calendar.getInstance();
		updateFormat();

		updateDate();
		// The AM/PM view is scaled and colored only when 12-hour mode is active at inflation time.
		if(!LockSettings.is24HourFormat(context)){
			LockSettings.applyTextScale(context, amPm.getTextView(), "key_clock_new_size", 1);
			amPm.setColor(pref.getInt("key_clock_color", Color.WHITE));
		}
	}
	
	private void updateDate(){
		this.dateView.setText(LockSettings.formatDateTime(this.calendar, this.context));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.TIME_TICK");
		filter.addAction("android.intent.action.TIME_SET");
		filter.addAction("android.intent.action.TIMEZONE_CHANGED");
		filter.addAction("android.intent.action.LOCALE_CHANGED");
		this.context.registerReceiver(this.timeReceiver, filter);
		this.settingsObserver = new ClockObserver();
		this.context.getContentResolver().registerContentObserver(
				Settings.System.CONTENT_URI, true, settingsObserver);
		// Refreshes immediately, because the next TIME_TICK may be up to a minute away.
		updateTime();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// An exception from any step here skips the steps after it.
		try {
			this.context.unregisterReceiver(this.timeReceiver);
			this.context.getContentResolver().unregisterContentObserver(
					this.settingsObserver);
			this.handler.removeCallbacks(this.updater);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void updateTime() {
		this.calendar.setTimeInMillis(System.currentTimeMillis());
		// The format and AM/PM strings are re-read on every update, so setting or locale changes
		// show on the next tick even without a matching broadcast.
		updateFormat();
		this.amPm.reloadStrings();
		CharSequence timeText = DateFormat.format(this.format, this.calendar);
		this.clockView.setText(timeText);
		// Calendar.AM_PM is 0 for AM and 1 for PM.
		this.amPm.setAmPm(this.calendar.get(Calendar.AM_PM) == 0);
	}

	private void updateFormat() {
		boolean is24Hour = LockSettings.is24HourFormat(this.context);
		// In 24-hour mode the time uses LockSettings.timeFormat and hides the marker. In 12-hour
		// mode it uses "h:mm" and shows the separate marker, so 14:05 reads "2:05" with PM.
		String format = is24Hour ? LockSettings.timeFormat : "h:mm";
		this.amPm.setShown(!is24Hour);
		this.format = format;
	}
}
