/*
 * Does the same as SaveDoneCallback but reaches the activity through a DelayedShareTask: when the
 * ad closes it hides the progress bar and shows the saved message.
 */
package com.bralazo.color;

import android.view.View;
import android.widget.Toast;

import com.qybteck.color.by.number.paint.R;

import app.callback.AdCallback;

import app.util.ToastUtils;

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
    ToastUtils.showStaticToast(task.activity.getString(R.string.SavedMsg), Toast.LENGTH_SHORT);
  }
}
