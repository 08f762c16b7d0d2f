/*
 * A worker thread that hands queued items to onImageLoaded one at a time, newest first. Other
 * threads call enqueue, and every queue access and wake-up in the class locks the queue object.
 * setPaused holds delivery back, and stopLoading ends the thread and drops queued items.
 * Subclasses override onImageLoaded, which runs on this thread.
 */
package com.app.free.studio.libs;

public class ImageLoader extends Thread {

	private Object current;
	private boolean stopped = false;
	private RingBuffer<Object> queue = new RingBuffer<Object>();
	private int maxQueue = 20;
	private boolean paused = false;

	public ImageLoader() {
		super("ImageLoad");
	}

	public final void stopLoading() {
		synchronized (queue) {
			stopped = true;
			queue.clear();
			queue.notify();
		}
	}
	// Returns the oldest item dropped when the queue grows past its limit
	public final Object enqueue(final Object item) {
		Object removed = null;
		synchronized (queue) {
			queue.addFirst(item);
			// With maxQueue at 20, adding a 21st item drops the oldest one, which sits at the
			// back.
			if (maxQueue > 0 && queue.getSize() > maxQueue) {
				removed = queue.removeLast();
			}
			if (!paused) {
				queue.notify();
			}
		}
		return removed;
	}
	public final void setPaused(boolean paused) {
		if (this.paused != paused) {
			this.paused = paused;
			if (!this.paused) {
				synchronized (queue) {
					queue.notify();
				}
			}
		}
	}
	protected void onImageLoaded(final Object data) {
	}
	@Override
	public void run() {
		try {
			while (!stopped) {
				synchronized (queue) {
					current = queue.removeFirst();
					// When paused, an item already removed stays in current and is handed over
					// once the thread is woken.
					if ((current == null || paused) && !stopped)
						queue.wait();
				}
				if (stopped)
					return;
				if (current != null) {
					// One failing item must not end the worker, or no later item is delivered.
					try {
						onImageLoaded(current);
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
