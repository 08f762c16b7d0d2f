package com.app.free.studio.settings;

import static com.app.free.studio.settings.SettingsRows.click;
import static com.app.free.studio.settings.SettingsRows.flipSwitch;
import static com.app.free.studio.settings.SettingsRows.idle;
import static com.app.free.studio.settings.SettingsRows.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.app.free.studio.customer.SettingsAdapter;
import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.os.locker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Notification center, unlock sound and animation, and the More screens. */
@RunWith(RobolectricTestRunner.class)
public class ListSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The rows showing the check mark. */
    private static String checked(Activity activity) {
        ListView list = activity.findViewById(R.id.list);
        StringBuilder rows = new StringBuilder();
        for (int p = 0; p < list.getCount(); p++) {
            if (((SettingsAdapter.SettingItem) list.getAdapter().getItem(p)).visibility == View.VISIBLE) {
                rows.append(p);
            }
        }
        return rows.toString();
    }

    /** A provider answering the ringtone picker's uri with a file path. */
    public static class Ringtones extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Audio.Media.DATA});
            cursor.addRow(new Object[] {"/sdcard/Ringtones/bell.ogg"});
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private int lockOverlays() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        int count = 0;
        for (View view : wm.getViews()) {
            if (view.findViewById(R.id.lockview) != null) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void notificationCenterHasASwitchPerApp() throws InterruptedException {
        String pkg = "com.example.chat";
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.name = "Chat";
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);

        NotificationCenter center = Robolectric.buildActivity(NotificationCenter.class).setup().get();
        ListView list = center.findViewById(R.id.list);
        // The apps are listed off the main thread.
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            idle(0);
        }
        idle(100);
        int row = 0;
        while (!pkg.equals(((PackageInfo) list.getAdapter().getItem(row)).packageName)) {
            row++;
        }
        list.getChildAt(row).findViewById(R.id.ios_switch).performClick();
        idle(500);
        assertFalse(LockSettings.getBoolean2(app, pkg, true));
    }

    @Test
    public void unlockSoundStoresTheRowAndTheRingtonePick() {
        UnlockSoundSettings sounds = Robolectric.buildActivity(UnlockSoundSettings.class).setup().get();
        click(sounds, 3);
        assertEquals(3, LockSettings.getUnlockSoundType(app));
        assertEquals("3", checked(sounds));

        int last = ((ListView) sounds.findViewById(R.id.list)).getCount() - 1;
        click(sounds, last);
        Intent picker = shadowOf(sounds).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Robolectric.buildContentProvider(Ringtones.class).create("test.ringtones");
        shadowOf(sounds).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(
                RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://test.ringtones/1")));
        assertEquals(11, LockSettings.getUnlockSoundType(app));
        assertEquals("/sdcard/Ringtones/bell.ogg", LockSettings.getString2(app, "key_ring_uri", ""));
        assertEquals(String.valueOf(last), checked(sounds));
    }

    @Test
    public void unlockAnimationStoresTheStyle() {
        UnlockAnimaton animations = Robolectric.buildActivity(UnlockAnimaton.class).setup().get();
        click(animations, 2);
        assertEquals(2, LockSettings.getUnlockAnimationStyle(app));
        assertEquals(LockScreenSettings.class.getName(), started(animations));
    }

    @Test
    public void lockScreenTimeDelaysTheLock() {
        MoreSettings more = Robolectric.buildActivity(MoreSettings.class).setup().get();
        click(more, 0);
        assertEquals(LockScreenTime.class.getName(), started(more));
        LockScreenTime times = Robolectric.buildActivity(LockScreenTime.class).setup().get();
        click(times, 2);
        assertEquals(2, LockSettings.getLockScreenTimeIndex(app));
        assertEquals(MoreSettings.class.getName(), started(times));

        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildService(KeyguardService.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(10000);
        assertEquals(0, lockOverlays());
        idle(5100);
        assertEquals(1, lockOverlays());
    }

    @Test
    public void screenTimeoutAsksForDeviceAdminAndUninstallAsksFirst() {
        MoreSettings more = Robolectric.buildActivity(MoreSettings.class).setup().get();
        click(more, 1);
        assertEquals(ScreenTimeOut.class.getName(), started(more));
        ScreenTimeOut timeouts = Robolectric.buildActivity(ScreenTimeOut.class).setup().get();
        click(timeouts, 3);
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN,
                shadowOf(timeouts).getNextStartedActivity().getAction());
        assertEquals(3, LockSettings.getScreenTimeOutIndex(app));

        click(more, app.getString(R.string.uninstall_title));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(more).getNextStartedActivity());
        click(more, app.getString(R.string.uninstall_title));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        Intent delete = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + app.getPackageName(), delete.getDataString());
    }
}
