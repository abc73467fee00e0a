/*
 * When run, shows the activity's interstitial ad with a SaveDoneCallback to handle its closing.
 */
package com.bralazo.color;

class DelayedSaveTask
  implements Runnable
{
  final ShareActivity activity;

  DelayedSaveTask(ShareActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    activity.interstitialAd.showWithListener(new SaveDoneCallback(this));
  }
}
