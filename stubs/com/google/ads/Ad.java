package com.google.ads;

/*
 * Stand-in for the banner ad SDK (com.google.ads), which no registry serves: an ad unit that
 * reports to an AdListener.
 */
public interface Ad
{
}
