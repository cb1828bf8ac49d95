/*
 * Empty implementation; the MainActivity argument is ignored and no state is kept.
 */
package jp.melnozo.amber_project_1;

final class EmptyOverlayListener
  implements com.google.android.gms.ads.internal.overlay.m
{
  EmptyOverlayListener(MainActivity mainActivity) {}
}
