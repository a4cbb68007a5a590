package ch.dorlavo.speedtest.library.utils;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

/**
 * This class provides different methods to handle IP addresses and socket addresses
 */
public class IpAddressUtils 
	{	
	//array with resolved server address(es)
	private InetAddress[] serverAddresses;
	
	//socket addresses
	private InetSocketAddress socketAddressV4 	= null;
	private InetSocketAddress socketAddressV6 	= null;
	/**
	 * Static fields are initialised before instance fields, so this is 80 even though DEFAULT_PORT
	 * is declared further down.
	 */
	private Integer port = DEFAULT_PORT;
	
	//Default TCP port
	private static final Integer DEFAULT_PORT = 80;
	
	//logger
	private static final SpeedtestLogger LOGGER = SpeedtestLoggerFactory.getLogger(IpAddressUtils.class.getName());
	
	/**
	 * This constructor resolves the socket addresses of the given server string, using the default port.
	 * @param server the server name(s) to resolve
	 * @throws UnknownHostException 
	 */
	public IpAddressUtils(String server) throws UnknownHostException
		{
		//resolve addresses from IP string
		serverAddresses = InetAddress.getAllByName(server);
		
		// Throws UnknownHostException if the name cannot be resolved; a null or empty server
		// resolves to the loopback address.
		resolveSocketAddresses();
		}
	
	/**
	 * This constructor resolves the socket addresses of the given server string, using the given port.
	 * @param server the server name(s) to resolve
	 * @param port the port
	 * @throws UnknownHostException 
	 */
	public IpAddressUtils(String server, Integer port) throws UnknownHostException
		{
		//resolve addresses from IP string
		serverAddresses = InetAddress.getAllByName(server);
		
		//set port
		this.port = port;
		
		// port must not be null, because it is unboxed for InetSocketAddress; values outside
		// 0–65535 throw IllegalArgumentException.
		resolveSocketAddresses();
		}

	/**
	 * This method resolves v4 and v6 sockets of the given server name, using the given port.
	 */
	private void resolveSocketAddresses()
		{
		// If several addresses of one family are returned, the last one wins.
		for (InetAddress addr : serverAddresses) 
			{
			if (addr instanceof Inet6Address) 
				{
				socketAddressV6 = new InetSocketAddress(addr, port);
				LOGGER.trace("Server address is:" + addr.toString());
				} 
			else if (addr instanceof Inet4Address) 
				{
				socketAddressV4 = new InetSocketAddress(addr, port);
				LOGGER.trace("Server address is:" + addr.toString());
				}
			}
		}

	/**
	 * @return only the v6 socket or the v4 socket if no v6 socket was resolved from the server string.
	 */
	public InetSocketAddress getSocketAddress() 
		{
		// IPv6 is preferred whenever one was resolved.
		if (socketAddressV6 != null) 
			{
			return socketAddressV6;
			} 
		else 
			{
			return socketAddressV4;
			}
		}
	
	/**
	 * @return the resolved v6 socket
	 */
	public InetSocketAddress getSocketAddressV6() 
		{
		return socketAddressV6;
		}

	/**
	 * @return the resolved v4 socket
	 */
	public InetSocketAddress getSocketAddressV4() 
		{
		return socketAddressV4;
		}

	/**
	 * @return the resolved v6 address
	 */
	public Inet6Address getIPv6Address() 
		{
		if (socketAddressV6 != null) 
			{
			// The cast holds because only Inet6Address instances are stored in socketAddressV6.
			return (Inet6Address) socketAddressV6.getAddress();
			} 
		else 
			{
			return null;
			}
		}

	/**
	 * @return the resolved v4 address
	 */
	public Inet4Address getIPv4Address() 
		{
		if (socketAddressV4 != null) 
			{
			return (Inet4Address) socketAddressV4.getAddress();
			} 
		else 
			{
			return null;
			}
		}
	}
