// Stand-in for the ad SDK, which can't be had here: the ad handed to an AdListener.
package com.google.ads;

public interface Ad {
}
