/*
 * Each adapter receives the consent flag through forwardConsent and four lifecycle calls; none of
 * these returns anything to the plugin.
 */
package org.ralnevo.lib.supersonic_ads_base;

/**
 * A mediation network adapter handed to ralnevo_Supersonic.addAdapter: it gets the consent and the
 * activity's lifecycle calls.
 */
public interface ISupersonicAdapter {
  void forwardConsent(boolean enable);

  void onPause();

  void onResume();

  void onStart();

  void onStop();
}
