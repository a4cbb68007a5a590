package ch.dorlavo.speedtest.library.measurement.utils.os;

/**
 * Command line arguments tokenizer.
 */
public class Tokenizer 
	{
	
	/**
	 * Only static parse methods; no instances.
	 */
	private Tokenizer() 
		{
		
		}

	/**
	 * More complicated parser, which takes into account quotation marks (for strings).
	 * Ignores delimiters inside of the quotation marks.
	 * @param cmdLineString the command line string
	 * @param delim the delimiter character
	 * @param removeSpaces should spaces e.g. at the beginning and the end be removed or not
	 * @param startQuoteMark the start quotation mark to check for
	 * @param endQuoteMark the end quotation mark to check for
	 * @return an array of tokens
	 */
	public static String[] parse(String cmdLineString, char delim, boolean removeSpaces, String startQuoteMark, String endQuoteMark) 
		{
		// A null input gives an empty array, not a single empty token.
		if (cmdLineString == null) 
			{
			return new String[0];
			}
		
		StringArray tokens = new StringArray();
		// c is the index of the last delimiter consumed; starting at -1 makes the first token
		// begin at index 0.
		int offset 	= -1;
		int c 		= -1;
		// position after which the next delimiter is searched (may skip past quoted parts)
		int searchPos = -1;

		// The search starts after searchPos, which can be beyond c when a quoted section has been
		// skipped.
		while ((offset = cmdLineString.indexOf(delim, (searchPos + 1))) >= 0) // find delim and quote marks 
			{
			// this branch is to test for an empty token between two delimiters
			if (offset == (c + 1)) 
				{
				// empty element
				tokens.add("");
				c = offset;
				searchPos = offset;
				} 
			else 
				{
				// The quote search starts at the same position as the delimiter search, so only a
				// quote before the next delimiter matters.
				int startQPos = cmdLineString.indexOf(startQuoteMark, (searchPos + 1));

				// if there's a quoted string that starts before this delim
				if ((startQPos >= 0) && (startQPos < offset))
					{
					int endQPos = cmdLineString.indexOf(endQuoteMark, (startQPos + 1));

					// If there is no closing mark, the delimiter inside the unclosed quote splits
					// as usual.
					if (endQPos > 0) 
						{
						// we have a string containing a delim (including it).
						searchPos = endQPos;
						// c stays where it is, so the token runs from c+1 across the quoted part,
						// and the quote marks remain in the token.
						continue;
						}
					}

				int end = offset;

				// Example: "a,\"b,c\",d" with ',' and '"' gives a, "b,c" (quotes kept), d.
				String nextToken = cmdLineString.substring((c + 1), end);

				if (removeSpaces) // remove spaces at the beginning and the end
					{
					nextToken = nextToken.trim();
					}

				tokens.add(nextToken);
				c = end;
				searchPos = end;
				}
			}
		// add the rest of the string
		String nextTok = cmdLineString.substring(c + 1);

		if (removeSpaces) 
			{
			nextTok = nextTok.trim();
			}

		// The remainder is always added: input without a delimiter gives one token, and a trailing
		// delimiter gives an empty last token.
		tokens.add(nextTok);
		return tokens.toArray();
		}

	/**
	 * Very simple parser, can handle any empty elements.
	 * It cannot handle strings properly (for strings use the method with quote marks).
	 * @param cmdLineString the command line string
	 * @param delim the delimiter character
	 * @param removeSpaces remove spaces at the beginning and the end of each token
	 * @return an array of tokens
	 */
	public static String[] parse(String cmdLineString, char delim, boolean removeSpaces) 
		{
		// Empty tokens are kept.
		return parse(cmdLineString, delim, removeSpaces, false);
		}

	/**
	 * Very simple parser, can handle any empty elements.
	 * It cannot handle strings properly (for strings use the method with quote marks).
	 * @param cmdLineString the command line string
	 * @param delim the delimiter character
	 * @param removeSpaces remove spaces at the beginning and the end of each token
	 * @param ignoreEmpty skip empty tokens or not
	 * @return an array of tokens
	 */
	public static String[] parse(String cmdLineString, char delim, boolean removeSpaces, boolean ignoreEmpty) 
		{
		if (cmdLineString == null) 
			{
			return new String[0];
			}
		
		StringArray tokens = new StringArray();
		int offset 	= -1;
		int c 		= -1;

		while ((offset = cmdLineString.indexOf(delim, (c + 1))) >= 0) 	// find next delimiter
			{
			// this branch is to test for an empty token between two delimiters
			if (offset == (c + 1)) 
				{
				// empty element
				if (!ignoreEmpty) 
					{
					tokens.add("");
					}
				c = offset;
				} 
			else 
				{
				int end = offset;
	
				String nextToken = cmdLineString.substring((c + 1), end);
	
				if (removeSpaces) // remove spaces at the beginning and the end
					{
					nextToken = nextToken.trim();
					}
	
				// With removeSpaces, tokens that are only whitespace trim to empty and are then
				// dropped. "a,,b, " with trimming and ignoreEmpty gives [a, b]; without
				// ignoreEmpty it gives [a, "", b, ""].
				if (!ignoreEmpty || (nextToken.length() != 0)) 
					{
					tokens.add(nextToken);
					}
	
				c = end;
				}
			}
		// add the rest of the string
		String nextTok = cmdLineString.substring(c + 1);
		if (removeSpaces) // remove spaces at the beginning and the end
			{
			nextTok = nextTok.trim();
			}

		if (!ignoreEmpty || (nextTok.length() != 0)) 
			{
			tokens.add(nextTok);
			}
		return tokens.toArray();
		}
	
	/**
	 * Very simple parser, can handle any empty elements.
	 * It cannot handle strings properly (for strings use the method with quote marks).
	 * @param cmdLineString the command line string
	 * @param delim the delimiter character
	 * @return an array of tokens
	 */
	public static String[] parse(String cmdLineString, char delim) 
		{
		// No trimming, and empty tokens are kept.
		return parse(cmdLineString, delim, false);
		}
	}
