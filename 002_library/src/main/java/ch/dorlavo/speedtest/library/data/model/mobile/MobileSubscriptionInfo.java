package ch.dorlavo.speedtest.library.data.model.mobile;

import org.simpleframework.xml.Root;

/**
 * The subscription of a mobile client, as the server knows it. Its content is not read here.
 */
@Root(name = "MobileSubscriptionInfo", strict = false)
public class MobileSubscriptionInfo {

}
