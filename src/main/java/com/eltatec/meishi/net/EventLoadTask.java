/*
 * Downloads in the background each picture queued on a BaseEventListener into the image cache,
 * skipping pictures already cached, and hands every event back to the listener on the main thread.
 * When the pass ends, the listener is reset and, unless it has been stopped, asked to load again.
 */
package com.eltatec.meishi.net;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

import com.eltatec.meishi.ClientApp;
import com.eltatec.meishi.R;
import com.eltatec.meishi.util.ImageLoader;
import com.eltatec.meishi.util.Logger;

/**
 * 下载监听器排队的图片到缓存目录, 每张完成后在主线程交给监听器.
 */
final class EventLoadTask extends AsyncTask<Integer, ApiEvent, Void> {
	private final Context context;
	private final BaseEventListener listener;

	EventLoadTask(final Context context, final BaseEventListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected Void doInBackground(final Integer... params) {
		final ApiClient client = ((ClientApp) context.getApplicationContext()).getService();
		final String base = context.getString(R.string.server_url);
		// Iterates over a copy, because onProgressUpdate removes entries from the listener while
		// this loop is still running.
		final List events = new ArrayList(listener.getEntries());
		for (int i = 0; i < events.size(); i++) {
			final ApiEvent event = (ApiEvent) events.get(i);
			final File file = ImageLoader.getCacheFile(event.getText(), event.getType());
			if (!file.exists()) {
				// the shared client serves one request at a time: its queries hold the same lock
				synchronized (client) {
					download(client, base + "/picture?id=" + event.getText() + "&size=" + event.getType(), file);
				}
			}
			// Published even when the download failed, so the listener still receives a result for
			// that picture.
			publishProgress(event);
		}
		return null;
	}

	private static void download(final ApiClient client, final String url, final File file) {
		try {
			final HttpResponse response = client.execute(new HttpGet(url));
			if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// Writing to a .tmp file and then renaming it keeps half-written pictures out from
				// under the cached name that the exists check relies on.
				final File tmp = new File(file.getPath() + ".tmp");
				final OutputStream out = new FileOutputStream(tmp);
				try {
					response.getEntity().writeTo(out);
				} finally {
					out.close();
				}
				tmp.renameTo(file);
			} else if (response != null) {
				// Consuming the body of a non-200 answer releases the connection for the next
				// request.
				response.getEntity().consumeContent();
			}
		} catch (IOException e) {
			Logger.error(e.getMessage(), e);
		}
	}

	@Override
	protected void onProgressUpdate(final ApiEvent... events) {
		// Runs on the main thread: the entry is removed from the queue first, then delivered.
		listener.removeEntry(events[0]);
		listener.onResult(events[0]);
	}

	@Override
	protected void onPostExecute(final Void result) {
		listener.reset();
		// pictures queued while this task ran
		if (!listener.isStopped()) {
			listener.load(context);
		}
	}
}
