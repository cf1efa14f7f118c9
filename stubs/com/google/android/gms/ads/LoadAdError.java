// AdMob stand-in: a load error with nothing in it.
package com.google.android.gms.ads;

public class LoadAdError extends AdError
{
}
