/*
 * Frees the MediaPlayer that ApprovalSoundTask creates, by resetting and releasing it as soon as
 * playback completes.
 */
package com.mivanor.wisepad.sdk.view.cashorbanksale;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
   final CashOrBankSaleActivity.ApprovalSoundTask task;

   PlaybackCompletionListener(CashOrBankSaleActivity.ApprovalSoundTask task) {
      this.task = task;
   }

   public void onCompletion(MediaPlayer player) {
      player.reset();
      player.release();
   }
}
