/*
 * Runs as a transparent activity that opens either the emergency dialer or the first activity
 * resolved for the still-image camera intent, and updates KeyguardService through
 * applyOverlayState before it does. On the camera path it also adds an OverlayView window across
 * the status-bar strip. A result from the launched activity, a back press, a launch failure or an
 * ACTION_CLOSE_SYSTEM_DIALOGS broadcast all end in dismissOverlay. That method removes the
 * overlay, resets the keyguard state to 0 and finishes. The broadcast receiver is registered on
 * both paths and unregistered in onDestroy.
 */
package com.app.free.studio.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.app.free.studio.libs.Native;
import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.view.LockManagerView;

import java.util.List;

public  class TextActivity extends Activity {
	private WindowManager windowManager;
	private OverlayView overlay;
	/**
	 * Has no children and lays nothing out; onInterceptTouchEvent returns true so that no touch
	 * event is passed on to a child.
	 */
	public static final class OverlayView extends ViewGroup {

 		public OverlayView(Context context) {
            super(context);
        }
        @Override
        protected final void onLayout(boolean changed, int l, int t, int r, int b) {

        }

        @Override
        public final boolean onInterceptTouchEvent(MotionEvent ev) {
            return true;
        }
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate for the window to be translucent.
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		super.onCreate(savedInstanceState);
		windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		
		if(getIntent().hasExtra(LockManagerView.emergencyExtra)){
			try{
				setKeyguardState(8);
				registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
				Intent intent = new Intent("com.android.phone.EmergencyDialer.DIAL");
				// Any result, whatever its request code, reaches onActivityResult, which dismisses
				// the overlay and finishes.
				startActivityForResult(intent, 12);
			}catch(Exception ex){
				ex.printStackTrace();
				dismissOverlay();
			}
		}else{
			String packageName = null;
			PackageManager pm = getPackageManager();
			Intent cameraIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
			// When no camera activity resolves, nothing is added or launched, and the activity
			// stays until back is pressed or the broadcast arrives.
			List<ResolveInfo> list = pm.queryIntentActivities(cameraIntent, 0);
			if(null != list && list.size() > 0){
				packageName = list.get(0).activityInfo.packageName;
				
				setKeyguardState(8);
				
				addOverlay();
				launchCamera(packageName);
			}
			registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		dismissOverlay();
	}
	@Override
	protected void onDestroy() {
		try{
			 unregisterReceiver(homeKeyReceiver);
		 }catch(Exception ex){
			ex.printStackTrace();
		 }
		super.onDestroy();
	}
	
	private void addOverlay(){
		try{
			overlay = new OverlayView(this);
			// Full width, one status bar tall, pinned to the top, with the flags returned by
			// getRFlag3 added to FLAG_LAYOUT_IN_SCREEN.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, 
					getStatusBarHeight(this), 
					WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, 
					WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
			lp.flags |= new Native().getRFlag3(this);
			lp.gravity = Gravity.TOP;
			windowManager.addView(overlay, lp);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Looks up the platform's status_bar_height dimension by name in the android package and
	 * returns its size in pixels.
	 */
	private static int getStatusBarHeight(Context context) { 
	      int result = 24;
	      try{
			  result = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		  }catch(Exception ex){
			  ex.printStackTrace();
		  }
	      return context.getResources().getDimensionPixelSize(result);
	}
	
	/**
	 * Forwards the state to the KeyguardService instance; any exception is printed and ignored, so
	 * callers continue.
	 */
	private static void setKeyguardState(final int state){
		try{
			KeyguardService.getInstance().applyOverlayState(state);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * SINGLE_TOP is set and the intent is limited to the resolved package when one is known; a
	 * launch failure dismisses straight away.
	 */
	private void launchCamera(String packageName){
		try{
		Intent cameraIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
		cameraIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if(null != packageName){
			cameraIntent.setPackage(packageName);
		}
		startActivityForResult(cameraIntent, 200);
		}catch(Exception ex){
			ex.printStackTrace();
			dismissOverlay();
		}
	}
	
	private void dismissOverlay(){
		try{
			if(null != overlay){
				windowManager.removeView(overlay);
			}
		 }catch(Exception ex){
			ex.printStackTrace();
		 }
		setKeyguardState(0);
		finish();
	}
	@Override
	public void onBackPressed() {
		dismissOverlay();
	}
	/**
	 * dismissOverlay runs for every ACTION_CLOSE_SYSTEM_DIALOGS broadcast, whatever its reason
	 * value, homekey included.
	 */
	private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
	    private String reasonKey = "reason";
	    private String homeKeyValue = "homekey";
        @Override
        public void onReceive(Context context, Intent intent) {
        	final String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            	final String reasonValue = intent.getStringExtra(reasonKey);
            	if(homeKeyValue.equals(reasonValue)){
            	}
            	dismissOverlay();
            }
        }
    };
}
