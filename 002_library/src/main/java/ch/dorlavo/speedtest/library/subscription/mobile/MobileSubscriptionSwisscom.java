package ch.dorlavo.speedtest.library.subscription.mobile;

import ch.dorlavo.speedtest.library.data.subscription.mobile.MobileSubscriptionData;
import ch.dorlavo.speedtest.library.subscription.configuration.SubscriptionConfiguration;
import ch.dorlavo.speedtest.library.utils.Constants;
import ch.dorlavo.speedtest.library.utils.SpeedtestLogger;
import ch.dorlavo.speedtest.library.utils.SpeedtestLoggerFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * This class is responsible to execute the mobile subscription test. After the test has finished
 * the responding data is converted into a object for convenience access.
 */
public class MobileSubscriptionSwisscom
	{	
	//logger
	private final static SpeedtestLogger LOGGER = SpeedtestLoggerFactory.getLogger(MobileSubscriptionSwisscom.class.getName());

	//mobile subscription data
	private MobileSubscriptionData mobileSubscriptionData;

	/**
	 * The constructor
	 */
	public MobileSubscriptionSwisscom()
		{
		//do nothing
		}

	/**
	 * This method performs a request to the mobile subscription server
	 * @param subConf the configuration settings of the test
	 * @return true if everything was successful false otherwise
	 */
	public boolean requestMobileSubscription(SubscriptionConfiguration subConf)
		{	
		// Parameter
		StringBuilder parameter = new StringBuilder();
		parameter.append("http://");
		parameter.append(subConf.getReferenceServer());
		parameter.append("/");
		parameter.append(subConf.getCgiPath());
		parameter.append(subConf.getMobileSubscriptionFilename());
		parameter.append("?");
		parameter.append(Constants.HTTP_IP);
		parameter.append("=");
		parameter.append(subConf.getPublicIp());
	
		URL url = null;
		try 
			{
			url = new URL(parameter.toString());
			LOGGER.debug("Swisscom Mobile Subscription request URL:" + url);
			} 
		catch (MalformedURLException e) 
			{
			LOGGER.warn("Could not create URL " + e.getLocalizedMessage(), e);
			return false;
			}
		
		try 
			{
			URLConnection urlc = url.openConnection();
		    // Both the connect and read timeouts are 10 s. When one expires it surfaces as an
		    // IOException, and the method returns false.
		    urlc.setConnectTimeout(10000);
		    urlc.setReadTimeout(10000);
		    urlc.setDoOutput(true);
		    urlc.addRequestProperty("Connection", "close");

		    // No charset is given, so the response is decoded with the platform default.
		    try (BufferedReader in = new BufferedReader(new InputStreamReader(urlc.getInputStream())))
		    	{
		    
		    String inputLine = null;
            StringBuilder message = new StringBuilder();            
			while ((inputLine = in.readLine()) != null)
				{
				// Line breaks are dropped; lines are joined with no separator.
				message.append(inputLine);				
				}
			String jsonString = message.toString();

			ObjectMapper mapper = new ObjectMapper();
			// Cleared before parsing so that a failed parse leaves null. Failures before this
			// point keep the earlier result.
			mobileSubscriptionData = null;
			try 
				{
				if (jsonString != null) 
					{
					//parse json
					mobileSubscriptionData = mapper.readValue(jsonString, MobileSubscriptionData.class);
					return true;
					}
				}
			catch (IOException e) 
				{
				mobileSubscriptionData = null;
				LOGGER.error("Exception while parsing the data from JSON: " + jsonString, e.fillInStackTrace());
				return false;
				}    
		    	}
			} 
		catch (IOException | NumberFormatException e) 
			{
			LOGGER.warn("Could not read Server Response " + e.getLocalizedMessage(), e);
			return false;
			}
		LOGGER.warn("Could not read Server Response");
		return false;
		}

	/**
	 * @return the mobileSubscriptionData
	 */
	public MobileSubscriptionData getMobileSubscriptionData() 
		{
		// Null until a response has been parsed successfully, and null again after a parse
		// failure.
		return mobileSubscriptionData;
		}
	
	}
