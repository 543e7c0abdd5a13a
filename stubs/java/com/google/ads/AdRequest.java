// Stand-in for the legacy AdMob SDK (com.google.ads, not served): a request for an ad; no network is reached.
package com.google.ads;

public class AdRequest {
}
