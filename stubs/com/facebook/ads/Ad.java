/*
 * Stand-in for the Audience Network's Ad: any ad the SDK's listeners report about.
 */
package com.facebook.ads;

public interface Ad {
}
