/*
 * When run, shows the activity's interstitial ad with a ShareDoneCallback to handle its closing.
 */
package com.bralazo.color;

class DelayedShareTask
  implements Runnable
{
  final ShareActivity activity;

  DelayedShareTask(ShareActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    activity.interstitialAd.showWithListener(new ShareDoneCallback(this));
  }
}
