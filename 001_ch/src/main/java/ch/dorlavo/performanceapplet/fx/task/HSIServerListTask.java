/*
 * Downloads the server list over HTTP with OkHttp and parses it through NetworkInfo, trying at
 * most five rounds. It reports progress through the task message and through a style string that
 * it sets on a bound label property from the FX thread. In each round it sends the request, reads
 * the body line by line and parses it. A failed request or a null parse result sets the error
 * style, shows a retry message and counts one attempt. When the loop ends, the label shows either
 * the done message with a normal style or the error message with the error style.
 */
package ch.dorlavo.performanceapplet.fx.task;

import ch.dorlavo.performanceapplet.fx.model.json.HSIServerList;
import ch.dorlavo.performanceapplet.fx.res.StringResource;
import ch.dorlavo.performanceapplet.fx.util.FxThread;
import ch.dorlavo.performanceapplet.fx.util.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javafx.beans.property.StringProperty;
import javafx.concurrent.Task;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HSIServerListTask extends Task<HSIServerList> {

	private static final Logger LOGGER = LogManager.getLogger(HSIServerListTask.class.getName());

	/**
	 * This caps the total number of rounds, including the first request, not the retries after it.
	 */
	private final int MAX_RETRIES = 5;

	private final StringProperty labelStyleProperty;

	private final HttpUrl url;

	/**
	 * The counter lives on the instance and is never reset, so it counts every round over the
	 * task's whole life.
	 */
	private int attempts = 0;

	/**
	 * Task for displaying a text from a property to the user.
	 *
	 * @param idProperty    StringProperty which is bound via label.idProperty
	 */
	public HSIServerListTask(StringProperty idProperty) {
		this.labelStyleProperty = idProperty;
		// The URL is built from string resources: the scheme from "performance.protocol", the host
		// from "performance.url" and the path segments from "serverlist.path".
		this.url = new HttpUrl.Builder()
			.scheme(StringResource.getString("performance.protocol"))
			.host(StringResource.getString("performance.url"))
			.addPathSegments(StringResource.getString("serverlist.path")).build();
		updateMessage(StringResource.getString("serverlist.task.msg"));
	}

	protected HSIServerList fetchServerList() throws Exception {
		HSIServerList result = null;
		// The loop also stops once the task is cancelled, but only at the start of a round.
		while (this.attempts < this.MAX_RETRIES && !isCancelled()) {
			OkHttpClient okHttpClient = NetworkInfo.getHttpClient();

			this.LOGGER.debug("GET HSI Server List URL: " + this.url);

			Request request = new Request.Builder().url(this.url).build();
			Response response = null;
			try {
				response = okHttpClient.newCall(request).execute();
			} catch (IOException e) {
				LOGGER.error("Problem during fetching the HSI server list.", e);
				// count the failed round, pause and try again while rounds remain
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {
					this.LOGGER.warn("Thread Sleep Interrupted!", ie);
					Thread.currentThread().interrupt();
				}
				this.updateErrorStyle(true);
				// The retry message gets the 1-based number of the failed round and the maximum,
				// for example (1, 5) after the first failure.
				updateMessage(StringResource.getString("serverlist.task.retry", this.attempts + 1, this.MAX_RETRIES));
				++this.attempts;
				continue;
			}

			// An unsuccessful status is only logged. The body is still read and parsed, and the
			// parse result alone decides whether the round succeeded.
			if (!response.isSuccessful()) {
				this.LOGGER.error("Problem during fetching the HSI server list, request not successful");
			}

			StringBuilder sb = new StringBuilder();
			try (ResponseBody body = response.body();
					BufferedReader in = new BufferedReader(new InputStreamReader(body.byteStream()), 4096)) {
				String line;
				// readLine drops line breaks, so the lines are joined without separators before
				// parsing.
				while ((line = in.readLine()) != null) {
					sb.append(line);
				}
			} catch (Exception e) {
				this.LOGGER.error("#call(): Exception while receiving the result", e.fillInStackTrace());
			} finally {
				response.body().close();
			}

			String s = sb.toString();

			try {
				// A parse exception is logged and leaves result null, so the round counts as
				// failed.
				result = NetworkInfo.parseServerList(s);
			} catch (Exception e) {
				this.LOGGER.error("#call(): Exception while parsing the result: " + s, e.fillInStackTrace());
			}

			// has the cancellation (of the task) been requested?
			try {
				// Every round, including a successful one, pauses one second before the result is
				// checked.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				this.LOGGER.warn("Thread Sleep Interrupted!", e);
				Thread.currentThread().interrupt();
				// An interrupt that is not a cancellation does not end the loop; only a cancelled
				// task breaks out here.
				if (isCancelled()) {
					break;
				}
			}

			if (result != null) {
				break;
			}

			this.updateErrorStyle(true);
			updateMessage(StringResource.getString("serverlist.task.retry", this.attempts + 1, this.MAX_RETRIES));

			++this.attempts;
		}

		// mark the label as erroneous if no list could be fetched
		if (result != null) {
			this.updateErrorStyle(false);
			updateMessage(StringResource.getString("serverlist.task.done"));
		} else {
			this.updateErrorStyle(true);
			updateMessage(StringResource.getString("serverlist.task.err"));
		}
		return result;
	}

	/**
	 * The property is bound to a label, so it is set through FxThread.run. "label-error" marks
	 * failure and an empty string clears the mark.
	 */
	private void updateErrorStyle(boolean error) {
		FxThread.run(new Runnable() {
			@Override
			public void run() {
				HSIServerListTask.this.labelStyleProperty.set(error ? "label-error" : "");
			}
		});
	}

	@Override
	protected HSIServerList call() throws Exception {
		return fetchServerList();
	}
}
