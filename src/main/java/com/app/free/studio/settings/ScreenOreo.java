/*
 * Same behaviour as ScreenActivity: shows the lock view in a translucent, title-less window and
 * finishes when the view calls onDismiss. It registers itself as the view's dismiss listener in
 * onCreate and unregisters in onDestroy.
 */
package com.app.free.studio.settings;

import android.app.Activity;
import android.os.Bundle;

import com.app.free.studio.lockscreen.KeyguardListener;
import com.app.free.studio.os.locker.R;
import com.app.free.studio.view.LockManagerView;

public class ScreenOreo extends Activity implements KeyguardListener.DismissListener
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        LockManagerView lockView = (LockManagerView) findViewById(R.id.lockview);
        lockView.setDismissListener(this);

    }

    @Override
    public final void onDismiss()
    {
        finish();
    }

    @Override
    protected void onDestroy()
    {
        ((LockManagerView) findViewById(R.id.lockview)).setDismissListener(null);
        super.onDestroy();
    }
}
