/*
 * Lists the apps returned by LockSettings.getSortedApps. It loads them on a background thread
 * while a loading view is visible, then builds an AppListAdapter on the UI thread and hides the
 * loading view. onDestroy releases the adapter if one was created, and choosing the app-name
 * option opens SimpleSettings.
 */
package com.app.free.studio.settings;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.app.free.studio.customer.AppListAdapter;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.os.locker.R;

import java.util.List;

public class NotificationCenter extends BaseSettingsActivity {

    ListView listView;

    /**
     * Stays null until the background load posts its result, which is why onDestroy checks it.
     */
    AppListAdapter adapter;

    public NotificationCenter() {
        new Handler();
    }

	protected void onCreate(Bundle savedInstanceState) {
        
        setBackTarget(getString(R.string.app_name));
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.notification_center));

        listView = (ListView) findViewById(R.id.list);

        final View loading=findViewById(R.id.loading); 
        loading.setVisibility(View.VISIBLE);

        // Load the app list off the UI thread, then bind it on the UI thread
        new Thread(){
            public void run(){
                // Runs on the worker thread. Only the resulting list is handed to the UI thread,
                // where all view work happens.
                final List apps = LockSettings.getSortedApps(NotificationCenter.this); 
                runOnUiThread(new Runnable(){
                    public void run(){
                        adapter = new AppListAdapter(apps,NotificationCenter.this);
                        // The adapter is attached to the ListView before it is set as that list's
                        // adapter.
                        adapter.attachListView(listView);
                        listView.setAdapter(adapter);
                        loading.setVisibility(View.GONE);
                    };
                });
            };
        }.start();
        
	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);
    }

   @Override
   protected void onDestroy() {

       super.onDestroy();
       // Release happens only when loading has finished and the adapter exists.
       if(adapter!=null) adapter.release();
   }

	@Override
	public final void onOptionSelected(String item) {
		
		if (getString(R.string.app_name).equals(item)) {
			openActivity(SimpleSettings.class);
		}
	}
}
