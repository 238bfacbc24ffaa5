// Stand-in for the ad SDK, which no registry serves: a request that asks no ad service for anything.
package com.google.ads;

public class AdRequest {
}
