// Stand-in for the ad SDK's load error (an outside ad service).
package com.google.android.gms.ads;

public class LoadAdError {
}
