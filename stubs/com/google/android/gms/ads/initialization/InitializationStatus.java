// AdMob stand-in: a status with nothing in it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus
{
}
