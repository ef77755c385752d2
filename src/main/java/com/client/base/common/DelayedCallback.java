/*
 * Calls a ValueListener with a fixed int once a delay has passed, on a new thread for each start
 * call. The thread wakes every 50 ms to check the deadline, so the call lands up to about 50 ms
 * late; a delay of zero or less starts nothing.
 */
package com.client.base.common;

public final class DelayedCallback implements Runnable {
	private ValueListener listener;
	private int value;
	private boolean running;
	private boolean cancelled;
	private long deadline;
	
	private DelayedCallback(ValueListener listener, int value) {
		this.listener = listener;
		this.value = value;
		running = false;
		cancelled = false;
		deadline = 0;
	}

	@SuppressWarnings("static-access")
	public static final void start(ValueListener listener, int value, long delay) {
		// instantiate
		DelayedCallback dc = new DelayedCallback(listener, value);
		if (dc.running || delay <= 0)
			return;
		Thread th = new Thread(dc);
		dc.running = true;
		dc.cancelled = false;
		dc.deadline = System.currentTimeMillis() + delay;
		th.start();
	}

	public final void run() {
		while (!cancelled) {
			try {
				Thread.currentThread().sleep(50);
			} catch (Exception e) {
			}
			if (System.currentTimeMillis() > deadline) {
				if (listener != null)
					listener.onValueChanged(value);
				break;
			}
		}
		running = false;
	}
}
