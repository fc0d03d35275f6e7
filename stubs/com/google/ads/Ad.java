/*
 * Stand-in for the banner ad SDK (com.google.ads), which no registry serves: an ad unit that
 * reports to an AdListener.
 */
package com.google.ads;

public interface Ad
{
}
