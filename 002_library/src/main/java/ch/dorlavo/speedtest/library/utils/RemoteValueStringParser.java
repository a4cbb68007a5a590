package ch.dorlavo.speedtest.library.utils;

/**
 * Extracts values from text of the form "name:value;name:value".
 */
public class RemoteValueStringParser 
	{
	
	//logger
	private final static SpeedtestLogger LOGGER = SpeedtestLoggerFactory.getLogger(RemoteValueStringParser.class.getName());
	
	private RemoteValueStringParser()
		{
		//nothing to do here for a util class
		}
	
	/**
	 * @param line the whole input
	 * @param parameterName the parameter name we are searching
	 * @return the parameter as string
	 */
	public static String getParameterAsString(String line, String parameterName)
		{
		return getParameterAsStringWithDefault(line, parameterName, null);
		}
	
	/**
	 * @param line the whole input
	 * @param parameterName the parameter name we are searching
	 * @param defaultValue the value to return if the parameter is not found
	 * @return the parameter as string
	 */
	public static String getParameterAsStringWithDefault(String line, String parameterName, String defaultValue)
		{
		String parameterString = defaultValue;
		
		//check for parameter
		if (line.indexOf(parameterName + ":") >= 0)
			{
			// The value starts right after the first "name:" and is not trimmed. For
			// "MSS:1460;SACK:1" and "MSS" the value is "1460". The name also matches as the tail
			// of a longer name.
			parameterString = line.substring(line.indexOf(parameterName + ":") + parameterName.length() + 1);
			// Without a following ";", the rest of the line is the value.
			if (parameterString.indexOf(";") >= 0)
				{
				//read just until one element described
				parameterString = parameterString.substring(0, parameterString.indexOf(";"));
				}
			}
		
		return parameterString;
		}

	/**
	 * @param line the whole input
	 * @param valueToExtract the value you are looking for
	 * @return the parameter as int
	 */
	public static int getParametersAsInt(String line, String valueToExtract)
		{
		return Integer.parseInt(getParameterAsString(line, valueToExtract));
		}
	
	/**
	 * @param line the whole input
	 * @param valueToExtract the value you are looking for
	 * @param defaultValue the value to return if the parameter is not found
	 * @return the parameter as int
	 */
	public static int getParameterAsIntWithDefault(String line, String valueToExtract, int defaultValue)
		{
		int extractedValue = defaultValue;
		
		//check for parameter
		if (line.indexOf(valueToExtract + ":") >= 0)
			{
			String parameterString = line.substring(line.indexOf(valueToExtract + ":") + valueToExtract.length() + 1);
			if (parameterString.indexOf(";") >= 0)
				{
				//read just until one element described
				parameterString = parameterString.substring(0, parameterString.indexOf(";"));
				}
			
			//try parsing the string to an int
			try
				{	
				// Surrounding whitespace, as in " 1460", makes this throw; the default is then
				// kept and a warning is logged.
				extractedValue = Integer.valueOf(parameterString);
				}
			catch (NumberFormatException e)
				{
				LOGGER.warn("Could not parse Integer " + valueToExtract + " from input: " + line, e);
				}
			}
		
		return extractedValue;
		}
	
	/**
	 * @param line the whole input
	 * @return true if Web100 error message appeared
	 */
	public static boolean getWeb100ErrorStatus(String line)
		{
		// The marker can appear anywhere in the line. line must not be null here or in the methods
		// above.
		if (line.indexOf("Web100:") >= 0)
			{
			return true;
			}
		else
			{
			return false;
			}
		}
	}
