/*
 * Collects ApiEvent entries and starts one EventLoadTask over them, with subclasses receiving
 * results through onResult. The enabled flag blocks further loads until reset is called; stopped
 * is cleared by each load and set by stop.
 */
package com.eltatec.meishi.net;

import android.content.Context;

import java.util.List;
import java.util.Vector;

public abstract class BaseEventListener {
	private boolean enabled = true;
	private boolean stopped = false;
	private List entries = new Vector();

	/**
	 * Load data asynchronously.
	 */
	public final void load(Context context) {
		stopped = false;
		// Nothing starts when the queue is empty or a load is already under way; stopped is
		// cleared even then.
		if (!entries.isEmpty() && enabled) {
			enabled = false;
			new EventLoadTask(context, this).execute(new Integer[0]);
		}
	}

	public abstract void onResult(ApiEvent e);

	public final void addText(String text) {
		entries.add(ApiEvent.of(text));
	}

	public final void addTextWithCount(String text, int count) {
		entries.add(ApiEvent.ofWithCount(text, count));
	}

	public final boolean isEmpty() {
		return entries.isEmpty();
	}

	public final List getEntries() {
		return entries;
	}

	/**
	 * Remove the event entry.
	 */
	protected final void removeEntry(ApiEvent e) {
		// Matches by ApiEvent.equals, so the first entry with the same text and type is removed,
		// whatever its count or index.
		entries.remove(e);
	}

	public final void addFlagged(String text) {
		entries.add(ApiEvent.ofFlagged(text));
	}

	/**
	 * Reset the listener state.
	 */
	public final void reset() {
		enabled = true;
	}

	public final void addDefault(String text) {
		entries.add(ApiEvent.ofDefault(text));
	}

	/**
	 * Stop handing results to the screen until the next load.
	 */
	public final void stop() {
		stopped = true;
	}

	public final boolean isStopped() {
		return stopped;
	}

	public final boolean isEnabled() {
		return enabled;
	}
}
