// Stand-in for the legacy AdMob SDK (com.google.ads, not served): an ad that a listener is told about.
package com.google.ads;

public interface Ad {
    boolean isReady();
}
