/*
 * Shows a titled list screen that leads back to LockScreenSettings: tapping the title opens it at
 * once, and the back key opens it after a 100 ms delay. A tapped row opens a market page through
 * AppLauncher.openMarketPage. The adapter is built from a list created here with no entries.
 */
package com.app.free.studio.settings;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.SettingsAdapter;
import com.app.free.studio.customer.SettingsAdapter.SettingItem;
import com.app.free.studio.lockscreen.AppLauncher;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.os.locker.R;

import java.util.ArrayList;
import java.util.List;

public class MoreAppSettings extends Activity implements AdapterView.OnItemClickListener {

    private ListView appList;
    private SettingsAdapter appAdapter;

    /**
     * Main-thread handler, used only to delay the back navigation.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        TextView topTitle = findViewById(R.id.title);
        topTitle.setText(R.string.more_app);
        final MoreAppSettings activity = this;
        findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LockSettings.openActivity(activity, LockScreenSettings.class, true);
            }
        });
        appList = findViewById(R.id.list);
        List<SettingItem> items = new ArrayList<SettingItem>();
        appAdapter = new SettingsAdapter(items, this);
        appList.setAdapter(appAdapter);
        appList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        appAdapter.getItem(position);
        AppLauncher.openMarketPage(this, null);
    }

    /**
     * Does not call super.onBackPressed, so the default finish does not happen here; instead
     * LockScreenSettings is opened 100 ms later with the true flag.
     */
    @Override
    public void onBackPressed() {
        final MoreAppSettings activity = this;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LockSettings.openActivity(activity, LockScreenSettings.class, true);
            }
        }, 100);
    }
}
