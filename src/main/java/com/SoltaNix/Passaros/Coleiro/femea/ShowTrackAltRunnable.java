/*
 * On Audio163688, it replaces dialog 3 with dialog 2 filled from the item and its PlaybackResult.
 * It resets scroll and sets showingTrackInfo before showing, then reports the item's URI through
 * onTrackInfoShown.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

final class ShowTrackAltRunnable implements Runnable {

    final Audio163688 activity;
    final AudioItem item;
    final PlaybackResult callback;

    ShowTrackAltRunnable(Audio163688 audioActivity, AudioItem audioItem, PlaybackResult result) {
        activity = audioActivity;
        item = audioItem;
        callback = result;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio163688.applyTrackInfo(activity, item, callback);
        Audio163688.resetInfoScrollY(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.onTrackInfoShown(item.getUri());
    }
}
