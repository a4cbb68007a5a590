package ch.dorlavo.speedtest.library.measurement.utils;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;

import ch.dorlavo.speedtest.library.utils.IpAddressUtils;

/**
 * Static helpers for addresses and interfaces.
 */
public class NetworkUtils
	{
	private NetworkUtils()
		{
		// static helper only
		}

	/**
	 * Resolves the host. IPv6 is preferred unless forceIpv4 is set or the host has no IPv6 address.
	 * @throws UnknownHostException if the host cannot be resolved, or has no address of the required family
	 */
	public static InetSocketAddress getSocketAddress(String host, int port, boolean forceIpv4) throws UnknownHostException
		{
		IpAddressUtils utils = new IpAddressUtils(host, port);
		InetSocketAddress address = forceIpv4 ? utils.getSocketAddressV4() : utils.getSocketAddress();
		if (address == null)
			{
			throw new UnknownHostException("No IPv4 address for " + host);
			}
		return address;
		}

	/**
	 * @param ip an address literal, possibly with a %scope suffix
	 * @return true if it is an IPv6 literal; no name is looked up
	 */
	public static boolean isValidIpv6(String ip)
		{
		if (ip == null)
			{
			return false;
			}
		String literal = ip.split("%", 2)[0];
		// Only hex digits, colons and dots, with at least one colon: InetAddress parses it as a literal.
		if (!literal.matches("[0-9a-fA-F:.]*:[0-9a-fA-F:.]*"))
			{
			return false;
			}
		try
			{
			return InetAddress.getByName(literal) instanceof Inet6Address;
			}
		catch (UnknownHostException e)
			{
			return false;
			}
		}

	/**
	 * @param ip the address of a local interface
	 * @return its hardware address as AA:BB:CC:DD:EE:FF, or "" when unknown
	 */
	public static String getMacAddress(String ip)
		{
		if (ip == null || ip.isEmpty())
			{
			return "";
			}
		try
			{
			NetworkInterface networkInterface = NetworkInterface.getByInetAddress(InetAddress.getByName(ip));
			byte[] mac = networkInterface == null ? null : networkInterface.getHardwareAddress();
			if (mac == null)
				{
				return "";
				}
			StringBuilder builder = new StringBuilder();
			for (byte b : mac)
				{
				builder.append(builder.length() == 0 ? "" : ":").append(String.format("%02X", b));
				}
			return builder.toString();
			}
		catch (Exception e)
			{
			return "";
			}
		}
	}
