// AdMob stand-in: an error with nothing in it.
package com.google.android.gms.ads;

public class AdError
{
}
