/*
 * Reduces a series of ICMP round-trip times and TTL values to a minimum, maximum and average, and
 * reports itself as ICMP_RESULT. The constructor stores the caller's two lists and calls
 * recalculateResult. That method removes rejected entries from those same lists in place, so the
 * caller's lists shrink too. Replacing a list through a setter does not update the figures until
 * recalculateResult is called again.
 */
package ch.dorlavo.speedtest.library.data.icmp;

import ch.dorlavo.speedtest.library.data.Result;
import ch.dorlavo.speedtest.library.data.ResultType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IcmpResult extends Result
	{

	private final Date testStartTime;

	private long icmpMin;
	private long icmpMax;
	private long icmpAvg;
	private long ttlMin;
	private long ttlMax;
	private long ttlAvg;

	private boolean valid;
	private boolean limited;
	private List<Long> icmpList;
	private List<Long> ttlList;

	public IcmpResult(Date startTime, List<Long> icmpList, List<Long> ttlList)
		{

		this.testStartTime = startTime;
		this.ttlList = ttlList;
		this.icmpList = icmpList;
		this.valid = false;
		recalculateResult();
		}

	public void recalculateResult()
		{

		Double sumICMP = 0.0;
		long sumTTL = 0;

		icmpAvg = 0L;
		ttlAvg = 0L;
		ttlMax = 0L;
		ttlMin = 0L;
		valid = false;

		icmpMax = 0L;
		// Long.MAX_VALUE is a sentinel, so the first accepted sample becomes the minimum; it is
		// reset to 0 below when no sample was accepted.
		icmpMin = Long.MAX_VALUE;

		// Removal waits for a second loop because removing inside the for-each would throw
		// ConcurrentModificationException.
		List<Long> remove = new ArrayList<Long>();
		for (Long l : icmpList)
			{
			// Negative times are dropped, but zero counts as a real sample.
			if (l >= 0)
				{
				sumICMP += l;
				if (l > icmpMax)
					{
					icmpMax = l;
					}
				if (l < icmpMin)
					{
					icmpMin = l;
					}
				}
			else
				{
				remove.add(l);
				}
			}
		// drop negative (failed) entries from the list
		for (Long l : remove)
			{
			// remove(Object) takes out the first equal element per call, and each rejected copy
			// was collected once, so two -1 entries are removed by two calls.
			icmpList.remove(l);
			}
		if (icmpMin == (Long) Long.MAX_VALUE)
			{
			icmpMin = 0;
			}

		remove = new ArrayList<Long>();
		for (Long l : ttlList)
			{
			// Unlike the ICMP loop, this one keeps only positive values, so a TTL of zero is
			// dropped.
			if (l > 0)
				{
				sumTTL += l;
				if (l > ttlMax)
					ttlMax = l;
				// a ttlMin of 0 means not set yet
				if (l < ttlMin || ttlMin == 0)
					ttlMin = l;
				}
			else
				{
				remove.add(l);
				}
			}
		// drop non-positive entries from the list
		for (Long l : remove)
			{
			ttlList.remove(l);
			}

		if (!icmpList.isEmpty())
			{
			valid = true;
			// Example: times 10, 20, -1, 25 leave three samples summing 55.0, so 55.0 / 3 = 18.33
			// rounds to 18. The result is valid only if at least one ICMP sample survived.
			icmpAvg = Math.round(sumICMP / icmpList.size());
			}
		if (!ttlList.isEmpty())
			{
			// The long division happens before the cast, so TTLs 64 and 63 give 127 / 2 = 63 with
			// the fraction already gone.
			ttlAvg = Math.round((double) (sumTTL / ttlList.size()));
			}
		else
			{
			ttlAvg = 0;
			}
		this.limited = false;
		}

	public List<Long> getIcmpList()
		{
		return icmpList;
		}

	public void setIcmpList(List<Long> icmpList)
		{
		this.icmpList = icmpList;
		}

	public Long getIcmpMin()
		{
		return icmpMin;
		}

	public Long getIcmpMax()
		{
		return icmpMax;
		}

	public Long getIcmpAvg()
		{
		return icmpAvg;
		}

	public List<Long> getTtlList()
		{

		return ttlList;
		}

	public void setTtlList(List<Long> ttlList)
		{
		this.ttlList = ttlList;
		}

	public long getTtlMin()
		{
		return ttlMin;
		}

	public long getTtlMax()
		{
		return ttlMax;
		}

	public long getTtlAvg()
		{
		return ttlAvg;
		}

	public boolean isValid()
		{
		return valid;
		}

	public boolean isLimited()
		{
		return this.limited;
		}

	public Date getTestStartTime()
		{
		return testStartTime;
		}

	@Override
	public ResultType getResultType()
		{
		return ResultType.ICMP_RESULT;
		}

	@Override
	public String toString()
		{
		String unit = " ns";

		StringBuilder out = new StringBuilder();
		out.append("--------------------------------------------------------------------------------\n");
		out.append(IcmpResult.class.getName() + ": \n");
		out.append("ICMP AVG             : " + icmpAvg + unit + "\n");
		out.append("ICMP MAX             : " + icmpMax + unit + "\n");
		out.append("ICMP MIN             : " + icmpMin + unit + "\n");
		out.append("TTL AVG              : " + ttlAvg + "\n");
		out.append("TTL MAX              : " + ttlMax + "\n");
		out.append("TTL MIN              : " + ttlMin + "\n");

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

		out.append("unlimited\n");
		out.append("ICMP LIST            : ");
		for (Long l : icmpList)
			{
			out.append("[" + l + "] ");
			}
		out.append("\n");
		out.append("TTL LIST            : ");
		for (Long l : ttlList)
			{
			out.append("[" + l + "] ");
			}
		out.append("\n");
		out.append("--------------------------------------------------------------------------------\n");
		return out.toString();
		}

	}
