/*
 * On Audio163687, it closes dialog 3 and fills track info from the item and its PlaybackResult. It
 * resets scroll and sets showingTrackInfo, shows dialog 2, and then passes the item's URI to
 * onTrackInfoShown.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

final class ShowTrackRunnable implements Runnable {

    final Audio163687 activity;
    final AudioItem item;
    final PlaybackResult callback;

    ShowTrackRunnable(Audio163687 audioActivity, AudioItem audioItem, PlaybackResult result) {
        activity = audioActivity;
        item = audioItem;
        callback = result;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.setTrackInfo(item, callback);
        activity.resetInfoScrollY();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.onTrackInfoShown(item.getUri());
    }
}
