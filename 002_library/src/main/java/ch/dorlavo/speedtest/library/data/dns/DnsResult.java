/*
 * Holds one DNS measurement: two lookup times, printed in nanoseconds, taken against a named
 * server and its address, and reported as DNS_RESULT. Every value comes in through the
 * constructor, and no method changes it afterwards.
 */
package ch.dorlavo.speedtest.library.data.dns;

import ch.dorlavo.speedtest.library.data.Result;
import ch.dorlavo.speedtest.library.data.ResultType;

import java.net.InetAddress;
import java.util.Date;

public class DnsResult extends Result
	{
	private final Date testStartTime;
	private long dnsTime1st;
	private long dnsTime2nd;
	private String dnsServer;
	private InetAddress dnsServerIp;
	private boolean valid;
	private boolean limited;

	public DnsResult(Date testStartTime, long dnsTime1st, long dnsTime2nd, String dnsServer, InetAddress dnsServerIp)
		{

		this.testStartTime = testStartTime;
		this.dnsTime1st = dnsTime1st;
		this.dnsTime2nd = dnsTime2nd;
		this.dnsServer = dnsServer;
		this.dnsServerIp = dnsServerIp;
		// A new result always starts valid and not limited, and no method here changes either
		// flag.
		this.valid = true;
		this.limited = false;
		}

	/**
	 * Has nothing to recompute, since all figures are fixed at construction.
	 */
	public void recalculateResult() {}

	public Date getTestStartTime()
		{
		return testStartTime;
		}

	@Override
	public ResultType getResultType()
		{
		return ResultType.DNS_RESULT;
		}

	public long getDnsTime1st()
		{
		return dnsTime1st;
		}

	public long getDnsTime2nd()
		{
		return dnsTime2nd;
		}

	public String getDnsServer()
		{
		return dnsServer;
		}

	public InetAddress getDnsServerIp()
		{
		return dnsServerIp;
		}

	public boolean isValid()
		{
		return valid;
		}

	public boolean isLimited()
		{
		return this.limited;
		}

	@Override
	public String toString()
		{

		StringBuilder out = new StringBuilder();

		out.append("--------------------------------------------------------------------------------\n");
		out.append(DnsResult.class.getName() + ": \n");
		out.append("Tested Server        : " + dnsServer + "\n");
		out.append("Tested Server IP     : " + dnsServerIp + "\n");
		out.append("DNS Time 1st         : " + dnsTime1st + " ns\n");
		out.append("DNS Time 2nd         : " + dnsTime2nd + " ns\n");

		out.append("Is Test Valid?       : ");
		if (valid)
			{
			out.append("valid\n");
			}
		else
			{
			out.append("invalid\n");
			}
		out.append("Is Test Limited?     : ");
		// Prints unlimited without reading the limited field, which stays false for every instance
		// anyway.
		out.append("unlimited\n");
		out.append("--------------------------------------------------------------------------------\n");
		return out.toString();
		}
	}
