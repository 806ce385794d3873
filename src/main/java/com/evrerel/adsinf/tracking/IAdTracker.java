package com.evrerel.adsinf.tracking;

/** Marks an ad tracker handed along with a banner. */
public interface IAdTracker {
}
