package com.bralazo.color;

import android.view.View;

import com.qybteck.color.by.number.paint.R;

import app.callback.AdCallback;

import app.util.ToastUtils;

/**
 * When the interstitial closes, hides the progress bar and shows the saved toast.
 */
class ShareDoneCallback
  extends AdCallback
{
  final DelayedShareTask task;

  ShareDoneCallback(DelayedShareTask task)
  {
    this.task = task;
  }

  @Override
  public void onAdClosed()
  {
    task.activity.progressBar.setVisibility(View.GONE);
    // 0 is Toast.LENGTH_SHORT.
    ToastUtils.showStaticToast(task.activity.getString(R.string.SavedMsg), 0);
  }
}
