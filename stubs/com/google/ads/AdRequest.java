/*
 * Stand-in for the banner ad SDK (com.google.ads), which no registry serves: a request for an ad,
 * with the keywords that target it.
 */
package com.google.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdRequest
{
	public enum ErrorCode
	{
		NO_FILL
	}
	
	private final Set<String> keywords = new LinkedHashSet<String>();
	
	public AdRequest addKeyword(String keyword)
	{
		keywords.add(keyword);
		return this;
	}
}
