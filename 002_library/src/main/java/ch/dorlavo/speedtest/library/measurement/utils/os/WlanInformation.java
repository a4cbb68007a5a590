package ch.dorlavo.speedtest.library.measurement.utils.os;

import ch.dorlavo.speedtest.library.utils.SpeedtestLogger;

import java.util.ArrayList;
import java.util.List;

/*
 * The representation for a wlan and its BSSIDs
 */
public class WlanInformation
	{

	private String ssid;
	private List<BssidInformation> bssidList;

	public WlanInformation() 
		{
		// The list is never null and starts empty. getBssidList hands out this same list, so
		// callers fill it through the getter.
		bssidList = new ArrayList<BssidInformation>();
		}

	/**
	 * @return the SSID
	 */
	public String getSsid() 
		{
		return ssid;
		}

	/**
	 * @param ssid the SSID to set
	 */
	public void setSsid(String ssid) 
		{
		this.ssid = ssid;
		}

	/**
	 * @return the list of BSSIDs
	 */
	public List<BssidInformation> getBssidList() 
		{
		return bssidList;
		}

	/**
	 * Writes the WLAN information to the given logger on debug level
	 * @param log the logger to write to
	 */
	public void toString(SpeedtestLogger log) 
		{
		// Builds the same text as toString() but sends it to the logger; keep the two layouts in
		// step when changing one.
		StringBuilder sb = new StringBuilder();
		// An unset SSID prints as "null".
		sb.append("\nSSID:                       " + ssid + "\n");
		
		for(BssidInformation bssiInfo: bssidList)
			{
			
			sb.append("\tBSSID:                    " + bssiInfo.getBssid() + "\n");
			sb.append("\t\tSignal Pegel:             " + bssiInfo.getSignalPegelWithUnit() + "\n");
			sb.append("\t\tRadio Type:               " + bssiInfo.getRadioType() + "\n");
			sb.append("\t\tChannel:                  " + bssiInfo.getChannel() + "\n");
			sb.append("\t\tIs connected?             ");
			if(bssiInfo.isConnected())
				{
				sb.append("yes\n");
				}
			else
				{
				sb.append("no\n");
				}

			}
		// A single debug call, so the whole WLAN block ends up as one log entry.
		log.debug(sb.toString());
		}
	
	/**
	 * @return the WLAN information as text
	 */
	@Override
	public String toString() 
		{
		StringBuilder sb = new StringBuilder();
		sb.append("\nSSID:                       " + ssid + "\n");
 		
		for(BssidInformation bssiInfo: bssidList)
			{
			
			sb.append("\tBSSID:                      " + bssiInfo.getBssid() + "\n");
			sb.append("\t\tSignal Pegel:             " + bssiInfo.getSignalPegelWithUnit() + "\n");
			sb.append("\t\tRadio Type:               " + bssiInfo.getRadioType() + "\n");
			sb.append("\t\tChannel:                  " + bssiInfo.getChannel() + "\n");
			sb.append("\t\tIs connected?             ");
			if(bssiInfo.isConnected())
				{
				sb.append("yes\n");
				}
			else
				{
				sb.append("no\n");
				}

			}

		return sb.toString();
		}

	}
