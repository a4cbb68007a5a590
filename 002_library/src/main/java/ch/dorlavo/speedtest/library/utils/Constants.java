/*
 * Holds the string constants the library shares: pieces for building raw HTTP request lines,
 * headers and query strings, parameter names for test requests, Web100 and result field names, and
 * fixed IP addresses and a port. The class has only static final fields and a private constructor,
 * so callers read the fields directly. The mobile subscription request, for example, appends
 * HTTP_IP as the query parameter name, giving a URL that ends in ?ip= followed by the public IP.
 */
package ch.dorlavo.speedtest.library.utils;

/**
 * This class holds all the constants used in the speedtest library
 */
public class Constants 
	{
	public static final String HTTP_URI_START 	= "http://";
	/**
	 * The CRLF pair ends each HTTP header line, and a blank CRLF line ends the header block.
	 */
	public static final String HTTP_CRLF 		= "\r\n";
	public static final String HTTP_CRLF_RR 	= "\r\r";
	public static final String HTTP_CRLF_NN 	= "\n\n";
	public static final String HTTP_QUESTION_MARK 		= "?";
	public static final String HTTP_AMPERSAND 			= "&";
	public static final String HTTP_EQAUL_SIGN 			= "=";
	public static final String HTTP_COLON 				= ":";
	public static final String HTTP_WHITESPACE 			= " ";
	public static final String HTTP_EMPTY 				= "";
	/**
	 * The request-line prefixes already contain the leading slash, so a path appended to them must
	 * not start with one: HTTP_GET plus "index.html" gives "GET /index.html".
	 */
	public static final String HTTP_GET 	= "GET /";
	public static final String HTTP_POST 	= "POST /";
	public static final String HTTP_SLASH 	= "/";
	
	public static final String HTTP_TEST_USER_ID 	= "testuserid";
	public static final String HTTP_MSS				= "mss";
	public static final String HTTP_LOGTRAFFIC		= "logtraffic";
	public static final String HTTP_DURATION		= "duration";
	public static final String HTTP_SERIES_ID		= "seriesid";
	public static final String HTTP_TEST_ID			= "testid";
	public static final String HTTP_CONTROL			= "control";
	public static final String HTTP_IP				= "ip";
	
	public static final String HTTP_1_1 = "HTTP/1.1";
	public static final String HTTP_HOST = "Host";
	public static final String HTTP_CLOSE_CONNECTION = "Connection: Close";
	public static final String HTTP_503_ERROR = "503 Service Temporarily Unavailable";
	public static final String HTTP_MOBILE_SUBSCRIPTION_ERROR = "no subscription information available";

	public static final String HTTP_CONTENT_TYPE = "Content-Type";
	/**
	 * A body sent with this content type must separate its parts with lines made of two hyphens
	 * followed by willnotoccur, and that text must not appear inside any part.
	 */
	public static final String HTTP_CONTENT_TYPE_MULTIPART_FORM_DATA = "multipart/form-data; boundary=willnotoccur";
	public static final String HTTP_CONTENT_LENGHT = "Content-Length";
	
	
	//Web100 MSS SACK WinScaleRcvd WinScaleSent MaxRwinRcvd MaxRwinSent
	public static final String MSS = "MSS";
	public static final String SACK = "SACK";
	public static final String WIN_SCALE_RESV = "WinScaleRcvd";
	public static final String WIN_SCALE_SENT = "WinScaleSent";
	public static final String R_WIN_RESV = "MaxRwinRcvd";
	public static final String R_WIN_SENT = "MaxRwinSent";

	public static final String PUBLIC_IP = "Remote-IP";
	public static final String SERVER_IP = "Server-IP";
	public static final String CLIENT_HOSTNAME = "Client-Hostname";
	public static final String TIMESTAMP = "Timestamp";
	
	public static final String IPV4_INTERNET_0 = "0.0.0.0";
	/**
	 * The value is written in CIDR prefix notation and covers the whole IPv6 address space, not a
	 * single host.
	 */
	public static final String IPV6_LOCAL_HOST = "::/0";
	/**
	 * These two are text prefixes, so a string prefix match only succeeds on addresses written in
	 * this compressed form; "fe80:0:0:0::1" does not start with "fe80::".
	 */
	public static final String IPV6_LINK_LOCAL_PREFIX = "fe80::";
	public static final String IPV6_TEREDO_PREFIX = "2001:0:";
	
	/**
	 * These are public DNS resolver addresses, one per IP version; the port beside them is kept as
	 * a string, not an int.
	 */
	public static final String GOOGLE_DNS = "8.8.8.8";
	public static final String GOOGLE_DNSV6 = "2001:4860:4860::8888";
	public static final String HTTPS_PORT = "443";
	
	/**
	 * Private constructor of the constants class
	 */
	private Constants()
		{
		//do nothing here
		}
	}
