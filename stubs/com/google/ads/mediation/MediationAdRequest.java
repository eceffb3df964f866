/*
 * Stand-in for the ad network's mediation request (an outside ad service that is not rebuilt
 * here): the project only passes it on.
 */
package com.google.ads.mediation;

/**
 * Holds no request data, unlike the library's class.
 */
public class MediationAdRequest {
}
