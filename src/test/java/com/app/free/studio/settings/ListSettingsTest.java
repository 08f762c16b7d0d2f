/*
 * Robolectric tests for the settings screens built on lists: the per-app notification center,
 * list-row recycling in SettingsAdapter, unlock sound and animation, and the More screens. Most
 * tests click a row through SettingsRows, then check the value LockSettings stored and the screen
 * started next through started. The notification center fills its list off the main thread, so
 * appList and the icon test sleep and pump the looper until results arrive. The lock-delay test
 * starts KeyguardService, sends a screen-off broadcast, and counts lock overlays as the clock
 * moves on. Ringtones is a fixed content provider the ringtone result resolves against.
 */
package com.app.free.studio.settings;

import static com.app.free.studio.settings.SettingsRows.click;
import static com.app.free.studio.settings.SettingsRows.flipSwitch;
import static com.app.free.studio.settings.SettingsRows.idle;
import static com.app.free.studio.settings.SettingsRows.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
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
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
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

import java.util.ArrayList;
import java.util.List;

/** Notification center, unlock sound and animation, and the More screens. */
@RunWith(RobolectricTestRunner.class)
public class ListSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The rows showing the check mark. */
    private static String checked(Activity activity) {
        // A row counts as checked when its SettingItem's visibility field is VISIBLE, whatever its
        // view currently shows.
        ListView list = activity.findViewById(R.id.list);
        StringBuilder rows = new StringBuilder();
        for (int p = 0; p < list.getCount(); p++) {
            if (((SettingsAdapter.SettingItem) list.getAdapter().getItem(p)).visibility == View.VISIBLE) {
                // Positions are joined with no separator, so only row 3 checked gives "3" and no
                // row checked gives "".
                rows.append(p);
            }
        }
        return rows.toString();
    }

    /** A provider answering the ringtone picker's uri with a file path. */
    public static class Ringtones extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Whatever uri or projection is asked for, one row comes back whose DATA column holds a
         * fixed file path.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Audio.Media.DATA});
            cursor.addRow(new Object[] {"/sdcard/Ringtones/bell.ogg"});
            return cursor;
        }
        /**
         * The remaining operations do nothing; the picker result only needs query.
         */
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Counts windows that contain a lockview, so 0 means the lock screen has not been shown yet.
     */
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

    /** Installs an app with a launcher entry, so the notification center lists it. */
    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.name = label;
        // Registering the package alone is not enough; the resolve info below is also needed.
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        // The resolve info matches only an intent with ACTION_MAIN, CATEGORY_LAUNCHER and this one
        // package set.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
    }

    /** The notification center's list, once its apps are listed off the main thread. */
    private static ListView appList() throws InterruptedException {
        NotificationCenter center = Robolectric.buildActivity(NotificationCenter.class).setup().get();
        ListView list = center.findViewById(R.id.list);
        // Waits up to 100 × 50 ms, about 5 s, for the adapter; idle(0) between sleeps lets the
        // main thread apply what the background listing posts.
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            idle(0);
        }
        // A last idle lets the list lay out its rows, so getChildAt returns views.
        idle(100);
        return list;
    }

    @Test
    public void notificationCenterHasASwitchPerApp() throws InterruptedException {
        String pkg = "com.example.chat";
        install(pkg, "Chat");
        ListView list = appList();
        int row = 0;
        // Finds the app's position by package name; if it is not listed, getItem runs past the end
        // and throws.
        while (!pkg.equals(((PackageInfo) list.getAdapter().getItem(row)).packageName)) {
            row++;
        }
        // getChildAt uses the position as a child index, which holds only while the list is
        // unscrolled and the row is on screen.
        list.getChildAt(row).findViewById(R.id.ios_switch).performClick();
        idle(500);
        // The default passed in is true, so false here can only be a stored value.
        assertFalse(LockSettings.getBoolean2(app, pkg, true));
    }

    /** A row scrolled to an app whose icon is loading and back keeps its own app's icon. */
    @Test
    public void notificationCenterRowRecycledWhileItsIconLoadsKeepsItsIcon() throws InterruptedException {
        for (int i = 10; i < 40; i++) {
            install("com.example.app" + i, "App " + i);
            // Each app's icon is a ColorDrawable built from its own number, so icons of different
            // apps are distinct objects.
            shadowOf(app.getPackageManager()).setApplicationIcon("com.example.app" + i, new ColorDrawable(i));
        }
        ListView list = appList();
        ListAdapter adapter = list.getAdapter();
        View top = list.getChildAt(0);
        ImageView icon = top.findViewById(R.id.app_icon);
        // The first row's icon loads off the main thread as well, so it is polled the same way as
        // the list.
        for (int i = 0; i < 100 && icon.getDrawable() == null; i++) {
            Thread.sleep(50);
            idle(0);
        }
        // The icon the package manager gives for app 0 is the object the row must end up holding.
        Drawable own = app.getPackageManager().getApplicationIcon(((PackageInfo) adapter.getItem(0)).applicationInfo);
        assertSame(own, icon.getDrawable());
        // The last app's row was never shown, so its icon loads while the row is back on app 0.
        adapter.getView(adapter.getCount() - 1, top, list);
        // Gives the last app's icon load time to finish while the row shows app 0 again.
        Thread.sleep(500);
        adapter.getView(0, top, list);
        idle(100);
        assertSame(own, icon.getDrawable());
        // A new row view for position 0 gets the same icon, so the icon is kept per app, not per
        // row view.
        assertSame(own, ((ImageView) adapter.getView(0, null, list).findViewById(R.id.app_icon)).getDrawable());
    }

    /** A header row is drawn hidden, also in a row view recycled from another row. */
    @Test
    public void settingsHeaderRowIsHidden() {
        List<SettingsAdapter.SettingItem> items = new ArrayList<SettingsAdapter.SettingItem>();
        items.add(new SettingsAdapter.SettingItem(null, SettingsAdapter.ItemType.TYPE_ARROW, R.string.more, -1));
        items.add(new SettingsAdapter.SettingItem(null, SettingsAdapter.ItemType.TYPE_HEADER, R.string.display, -1));
        SettingsAdapter adapter = new SettingsAdapter(items, app);
        // A null parent is enough here because the adapter only inflates and binds the row.
        View row = adapter.getView(0, null, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_bg).getVisibility());
        // The row view reused here came from the arrow row, whose background was visible, so the
        // header must hide it again.
        assertEquals(View.GONE, adapter.getView(1, row, null).findViewById(R.id.item_bg).getVisibility());
        assertEquals(View.GONE, adapter.getView(1, null, null).findViewById(R.id.item_bg).getVisibility());
    }

    @Test
    public void unlockSoundStoresTheRowAndTheRingtonePick() {
        UnlockSoundSettings sounds = Robolectric.buildActivity(UnlockSoundSettings.class).setup().get();
        // Row 3 is stored as sound type 3, and only that row shows the check mark.
        click(sounds, 3);
        assertEquals(3, LockSettings.getUnlockSoundType(app));
        assertEquals("3", checked(sounds));

        // The last row opens the system ringtone picker instead of storing a type at once.
        int last = ((ListView) sounds.findViewById(R.id.list)).getCount() - 1;
        click(sounds, last);
        Intent picker = shadowOf(sounds).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // The provider is registered under test.ringtones before the result arrives, so the picked
        // uri resolves to the cursor's file path.
        Robolectric.buildContentProvider(Ringtones.class).create("test.ringtones");
        shadowOf(sounds).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(
                RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://test.ringtones/1")));
        // A picked ringtone stores type 11, not the row's position, while the check mark moves to
        // the last row.
        assertEquals(11, LockSettings.getUnlockSoundType(app));
        assertEquals("/sdcard/Ringtones/bell.ogg", LockSettings.getString2(app, "key_ring_uri", ""));
        assertEquals(String.valueOf(last), checked(sounds));
    }

    @Test
    public void unlockAnimationStoresTheStyle() {
        UnlockAnimaton animations = Robolectric.buildActivity(UnlockAnimaton.class).setup().get();
        click(animations, 2);
        assertEquals(2, LockSettings.getUnlockAnimationStyle(app));
        // Choosing a style also returns to LockScreenSettings.
        assertEquals(LockScreenSettings.class.getName(), started(animations));
    }

    @Test
    public void lockScreenTimeDelaysTheLock() {
        MoreSettings more = Robolectric.buildActivity(MoreSettings.class).setup().get();
        click(more, 0);
        // Row 0 of MoreSettings leads to the lock delay screen.
        assertEquals(LockScreenTime.class.getName(), started(more));
        LockScreenTime times = Robolectric.buildActivity(LockScreenTime.class).setup().get();
        click(times, 2);
        assertEquals(2, LockSettings.getLockScreenTimeIndex(app));
        // Choosing an entry stores its index and goes back to MoreSettings.
        assertEquals(MoreSettings.class.getName(), started(times));

        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildService(KeyguardService.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // With index 2, no overlay has appeared 10 s after screen off.
        idle(10000);
        assertEquals(0, lockOverlays());
        // 5.1 s later (15.1 s in all) exactly one overlay is showing.
        idle(5100);
        assertEquals(1, lockOverlays());
    }

    @Test
    public void screenTimeoutAsksForDeviceAdminAndUninstallAsksFirst() {
        MoreSettings more = Robolectric.buildActivity(MoreSettings.class).setup().get();
        click(more, 1);
        assertEquals(ScreenTimeOut.class.getName(), started(more));
        ScreenTimeOut timeouts = Robolectric.buildActivity(ScreenTimeOut.class).setup().get();
        // Row 3 of the timeout list asks for device admin rights, and its index is stored as well.
        click(timeouts, 3);
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN,
                shadowOf(timeouts).getNextStartedActivity().getAction());
        assertEquals(3, LockSettings.getScreenTimeOutIndex(app));

        click(more, app.getString(R.string.uninstall_title));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel closes the dialog without starting anything.
        assertNull(shadowOf(more).getNextStartedActivity());
        click(more, app.getString(R.string.uninstall_title));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        Intent delete = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        // OK starts the system uninstall for this app's own package uri.
        assertEquals("package:" + app.getPackageName(), delete.getDataString());
    }
}
