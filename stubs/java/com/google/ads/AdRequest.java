package com.google.ads;

/**
 * Stand-in for the AdMob SDK's ad request (an ad service, not rebuilt here): carries nothing and is
 * never sent.
 */
public class AdRequest {
}
