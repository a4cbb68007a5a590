/*
 * Loads PNG icons that sit next to this class on the classpath and hands them out as JavaFX Image
 * or ImageView objects. The enum ties each icon constant to its file name, and getImage and
 * getImageView turn that constant into the name and pass it to the name-based methods.
 * getCachedImage loads each name once and keeps the Image in a static map that all callers share.
 * The view methods wrap that shared Image in a new ImageView on every call, because an ImageView
 * is a scene-graph node and can have only one parent, while one Image can back many views.
 */
package ch.dorlavo.performanceapplet.fx.res;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

/**
 * ImageResource provides access to the icons inside the application JAR.
 */
public class ImageResource {

	/** Enumeration of all available image resources. */
	public static enum ImageType {

		SERVER("Server_neu.png"),
		SERVER_ACTIVE("Server_aktiv.png"),

		SERVER_HTTPS("Server_https.png"),
		SERVER_HTTPS_ACTIVE("Server_https_aktiv.png"),

		SERVER_V4_ACTIVE("Server_v4_aktiv.png"),
		SERVER_V4_HTTPS_ACTIVE("Server_v4_https_aktiv.png"),
		SERVER_V4("Server_v4.png"),
		SERVER_V4_HTTPS("Server_v4_https.png"),

		SERVER_V6_ACTIVE("Server_v6_aktiv.png"),
		SERVER_V6_HTTPS_ACTIVE("Server_v6_https_aktiv.png"),
		SERVER_V6("Server_v6.png"),
		SERVER_V6_HTTPS("Server_v6_https.png"),

		PC("PC.png"),
		PC_ACTIVE("PC_aktiv.png"),

		PC_WLAN_1("PC_wlan_1.png"),
		PC_WLAN_2("PC_wlan_2.png"),
		PC_WLAN_3("PC_wlan_3.png"),

		PC_WLAN_ACTIVE_1("PC_wlan_aktiv_1.png"),
		PC_WLAN_ACTIVE_2("PC_wlan_aktiv_2.png"),
		PC_WLAN_ACTIVE_3("PC_wlan_aktiv_3.png"),

		WEB_STOP("ic_menu_close_clear_cancel.png"),
		WEB_RELOAD("ic_menu_rotate.png"),

		ROUTER("Router_ohneWLAN.png"),
		ROUTER_WLAN("Router_neu.png"),

		INTERNET("Internet3.png"),

		HEIMNETZ("Heimnetz3.png"),
		HEIMNETZ_WLAN("HeimnetzWLAN3.png"),
		HEIMNETZ_WIFI("HeimnetzWiFi3.png"),;

		private final String name;

		private ImageType(String name) {
			this.name = name;
		}

		public String getName() {
			return this.name;
		}
	}

	protected synchronized static ImageView createImageView(String name) {
		return new ImageView(ImageResource.loadImage(name));
	}

	protected synchronized static Image loadImage(String name) {
		// A name without a leading "/" resolves against this class's package, so bare file names
		// such as "PC.png" must sit in the same resource folder.
		InputStream in = ImageResource.class.getResourceAsStream(name);
		try {
			return new Image(in);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// the image data has already been read
				}
			}
		}
	}

	private static Map<String, Image> imageCache = new HashMap<String, Image>();

	public static synchronized Image getCachedImage(String name) {
		synchronized (imageCache) {
			// Only a name with no stored Image triggers a load, so repeated calls for the same
			// icon reuse one Image instead of reading the file again.
			if (imageCache.get(name) == null) {
				imageCache.put(name, ImageResource.loadImage(name));
			}
			return imageCache.get(name);
		}
	}

	public static synchronized ImageView getCachedImageView(String name) {
		Image img = ImageResource.getCachedImage(name);
		// If the cache yields no image, this returns null instead of a view with no content, so
		// callers must check for null.
		if (img != null) {
			return new ImageView(img);
		}
		return null;
	}

	public static synchronized Image getImage(ImageType imageType) {
		// A null type gives null rather than an exception.
		if (imageType == null) {
			return null;
		}
		return ImageResource.getCachedImage(imageType.getName());
	}

	public static synchronized ImageView getImageView(ImageType imageType) {
		if (imageType == null) {
			return null;
		}
		return ImageResource.getCachedImageView(imageType.getName());
	}
}
