/*
 * Queues a Runnable to run about 30 ms later on the handler's thread, which is the thread that
 * first loaded this class, by sending it as the object of a what-1000 message.
 */
package com.app.free.studio.lockscreen;

import android.os.Handler;
import android.os.Message;

public final class UiThreadPoster {
    private static final Handler mainHandler = new PostHandler();

    public static void post(Runnable r) {
        Message msg = new Message();
        msg.what = 1000;
        msg.obj = r;
        mainHandler.sendMessageDelayed(msg, 30);
    }

    static final class PostHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1000: {
                    if (msg.obj != null) {
                        ((Runnable)msg.obj).run();
                    }
                } break;
            }
        }
    }
}
