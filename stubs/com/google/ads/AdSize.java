/*
 * Stand-in for the ad network's banner size (an outside ad service that is not rebuilt here): the
 * project only passes it on.
 */
package com.google.ads;

/**
 * Unlike the library class, no sizes are defined here.
 */
public class AdSize {
}
