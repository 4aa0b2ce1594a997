/*
 * Opens the info dialog with only the track's own title and description, after closing dialog 3
 * and clearing the pending item and task.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

final class ShowTrackDialogRunnable implements Runnable {
    ShowTrackDialogRunnable(Audio163747 audio163747, AudioItem audioItem) {
        activity = audio163747;
        track = audioItem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio163747.clearPendingItem(activity);
        Audio163747.clearTrackInfoTask(activity);
        activity.infoTitle = track.getTitle();
        // Artist, album, year and shoutcast are blanked so that values left from a previous track
        // don't show.
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoYear = "";
        activity.infoShoutcast = "";
        activity.infoDescription = track.getDescription();
        activity.resetInfoScrollY();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

	final Audio163747 activity;
    final AudioItem track;
}
