package ch.dorlavo.performanceapplet.fx.util;

import javafx.application.Platform;

/**
 * Runs code on the JavaFX application thread.
 */
public final class FxThread {

	private FxThread() {
		/* static helper only */
	}

	/**
	 * Runs the given code at once when called on the FX thread, otherwise later on the FX thread.
	 */
	public static void run(final Runnable runnable) {
		if (Platform.isFxApplicationThread()) {
			runnable.run();
		} else {
			Platform.runLater(runnable);
		}
	}
}
