package ch.dorlavo.speedtest.library.subscription.configuration;

/**
 * This class provides the configuration for the mobile subscription request.
 */
public class SubscriptionConfiguration
	{	
	private String referenceServer; //Subscription Server indicator
	private String publicIp;

	/**
	 * @return The port used for the test
	 */
	public int getTestPort() 
		{
		// Always 80, whatever has been set on this object.
		return 80;
		}

	/**
	 * @return the reference server
	 */
	public String getReferenceServer() 
		{
		return referenceServer;
		}

	/**
	 * @param referenceServer the reference server
	 */
	public void setReferenceServer(String referenceServer) 
		{
		this.referenceServer = referenceServer;
		}
	
	/**
	 * IP / Path / to / cgi
	 * @return The path to the cgi file
	 */
	public String getCgiPath() 
		{
		// The trailing slash is needed because the request URL appends the filename directly after
		// this path.
		return "speedtest/";
		}
	
	/**
	 * @return The cgi file to perform this test
	 */
	public Object getMobileSubscriptionFilename() 
		{
		// Returned as Object; StringBuilder.append(Object) uses its toString when the URL is
		// built.
		return "getMobileSubscriptionInfo.php";
		}

	/**
	 * @return The public IP of the client
	 */
	public String getPublicIp() 
		{
		return publicIp;
		}

	/**
	 * @param publicIp the public IP to set
	 */
	public void setPublicIp(String publicIp) 
		{
		this.publicIp = publicIp;
		}

	}
