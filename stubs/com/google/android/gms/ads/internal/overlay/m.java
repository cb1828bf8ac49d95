package com.google.android.gms.ads.internal.overlay;

/**
 * Stand-in for a member-less marker type of Google Play services that no registry serves. The
 * game types its data store, its overlay host and its battle commands with it; nothing is called
 * on it.
 */
public interface m {
}
