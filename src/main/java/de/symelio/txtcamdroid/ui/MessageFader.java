/*
 * Shows queued messages as Toasts one after another, each for its own duration. showMessage
 * appends to a shared static queue and starts the display only when the queue was empty before.
 * next shows the head on the UI thread. After durationMS a Handler callback cancels that Toast,
 * removes the head and calls next again, until the queue is empty.
 */
package de.symelio.txtcamdroid.ui;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.util.LinkedList;

public class MessageFader {
	private final static LinkedList<Message> messages = new LinkedList<Message>();

	public MessageFader() {
	}

	public static void showMessage(final Activity act, String message, int durationMS) {
		synchronized (messages) {
			messages.addLast(new Message(message, durationMS));

			if (messages.size() == 1) {
				next(act);
			}
		}
	}

	public final static void next(final Activity ctx) {
		synchronized (messages) {
			if (messages.isEmpty()) {
				return;
			}
		}
		final Message current;
		synchronized (messages) {
			current = messages.getFirst();
		}
		Log.e("show", current.str);
		ctx.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				final Toast toast = Toast.makeText(ctx, current.str, Toast.LENGTH_LONG);
				toast.show();
				// Created inside the UI-thread runnable, this Handler runs the delayed step on the
				// UI thread too.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						toast.cancel();
						synchronized (messages) {
							messages.removeFirst();
						}
						next(ctx);
					}
				}, current.durationMS);
			}
		});
	}

	public final static class Message {
		final String str;
		final int durationMS;

		Message(String str, int durationMS) {
			this.str = str;
			this.durationMS = durationMS;
		}
	}
}
