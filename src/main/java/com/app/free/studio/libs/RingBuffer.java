/*
 * An array-backed double-ended queue whose capacity stays a power of two (16 at first, then
 * doubled), so indices wrap with a mask. head holds the first element and tail is one past the
 * last, and a null slot reads as empty. It does no locking of its own; ImageLoader guards it with
 * the queue's monitor.
 */
package com.app.free.studio.libs;

public final class RingBuffer<E> {
	private E[] elements = (E[]) new Object[16];
	private int head = 0;
	private int tail = 0;
	private int size = 0;

	public RingBuffer() {
	}

	public int getSize() {
		return size;
	}

	public void clear() {
		E[] elements = this.elements;
		int h = head;
		int t = tail;
		if (h != t) {
			int mask = elements.length - 1;
			do {
				elements[h] = null;
				h = (h + 1) & mask;
			} while (h != t);
			head = tail = 0;
		}
		size = 0;
	}

	public void addFirst(E e) {
		E[] elements = this.elements;
		head = (head - 1) & (elements.length - 1);
		elements[head] = e;
		// Full: double the capacity and unwrap the contents
		if (head == tail) {

			E[] a;

			// For example, with n = 16 and head = 5, slots 5 to 15 move to 0 to 10 and slots 0 to
			// 4 move to 11 to 15; head becomes 0 and tail becomes 16.
			int p = head;
			int n = elements.length;
			int r = n - p;
			int newCapacity = n << 1;

			a = (E[]) new Object[newCapacity];

			System.arraycopy(elements, p, a, 0, r);
			System.arraycopy(elements, 0, a, r, p);

			this.elements = a;

			head = 0;
			tail = n;
		}
		size++;
	}
	
	public E removeFirst() {
		E x = elements[head];
		if (x != null) {
			elements[head] = null;
			head = (head + 1) & (elements.length - 1);
			size--;
		} else {
			// A null at head means the buffer is empty.
			return null;
		}
		return x;
	}
	
	public E removeLast() {
		E[] elements = this.elements;
		int t = tail - 1;
		int idx = t & (elements.length - 1);
		E x = elements[idx];
		if (x != null) {
			elements[idx] = null;
			tail = idx;
			size--;
		} else {
			return null;
		}
		return x;
	}
}
