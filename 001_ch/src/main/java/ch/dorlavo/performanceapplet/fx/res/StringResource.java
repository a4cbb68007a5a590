package ch.dorlavo.performanceapplet.fx.res;

import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The program's texts in the current language: the bundles res/strings_&lt;language&gt;.properties.
 */
public final class StringResource {

	private static final String BUNDLE_NAME = "ch.dorlavo.performanceapplet.fx.res.strings";
	private static final String DEFAULT_LANGUAGE = "en";

	/**
	 * No fallback to the JVM locale or a base bundle: the bundle's locale is always its own language.
	 */
	private static final ResourceBundle.Control CONTROL = ResourceBundle.Control
			.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES);

	private static volatile ResourceBundle bundle = load(DEFAULT_LANGUAGE);

	static {
		// start in the JVM's language where the program offers it
		setLanguage(Locale.getDefault().getLanguage());
	}

	private StringResource() {
		/* static helper only */
	}

	private static ResourceBundle load(final String language) {
		return ResourceBundle.getBundle(BUNDLE_NAME, new Locale(language), CONTROL);
	}

	/**
	 * @return the bundle of the current language, never null
	 */
	public static ResourceBundle getResourceBundle() {
		return bundle;
	}

	/**
	 * @return the text, or null when the key does not exist
	 */
	public static String getString(final String key) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return null;
		}
	}

	/**
	 * @return the text formatted with the arguments (String.format), or null when the key does not exist
	 */
	public static String getString(final String key, final Object... args) {
		final String text = getString(key);
		return text == null ? null : String.format(bundle.getLocale(), text, args);
	}

	/**
	 * Switches to the given language if it is one of menu.basic.language.available.
	 * 
	 * @return true if the language is available and now in use
	 */
	public static boolean setLanguage(final String language) {
		if (language == null
				|| !Arrays.asList(getString("menu.basic.language.available").split(",")).contains(language)) {
			return false;
		}
		bundle = load(language);
		return true;
	}
}
