// Stand-in for the old AdMob SDK's AdRequest, which no package registry serves: the request that
// AdView.loadAd takes; the stand-in asks nothing more of it.
package com.google.ads;

/**
 * Has no members, unlike the SDK's AdRequest, which carries targeting options such as keywords.
 */
public class AdRequest {
}
