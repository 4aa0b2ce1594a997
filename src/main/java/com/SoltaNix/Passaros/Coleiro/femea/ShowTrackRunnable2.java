package com.SoltaNix.Passaros.Coleiro.femea;

/**
 * Runnable that dismisses the loading dialog (ID=3) and shows the
 * track info dialog (ID=2) with the loaded data.
 */
final class ShowTrackRunnable2 implements Runnable {

    final Audio163750 audio;
    final AudioItem item;
    final PlaybackResult info;

    ShowTrackRunnable2(Audio163750 audio, AudioItem item, PlaybackResult info) {
        this.audio = audio;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run() {
        // Track info is filled and prepared before showDialog(2), so the dialog opens with this
        // item's data.
        audio.removeDialog(3);
        audio.setTrackInfo(this.item, this.info);
        audio.resetInfoScrollY();
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        audio.onTrackInfoShown(this.item.getUri());
    }
}
