package com.SoltaNix.Passaros.Coleiro.femea;

/**
 * Fills the info dialog fields from extracted metadata and shows it, replacing the loading dialog
 * 3.
 */
final class MetadataCallback implements MetadataCallback2 {

    final Audio163687 activity;
    final AudioItem item;

    MetadataCallback(Audio163687 audioActivity, AudioItem audioItem) {
        activity = audioActivity;
        item = audioItem;
    }

    @Override
    public final void onMetadata(TrackMetadata trackMetadata) {
        activity.removeDialog(3);
        activity.releaseMetadataSource();
        activity.infoTitle = item.getTitle();
        // A null result leaves artist, album and genre empty; the title and description always
        // come from the item.
        if (trackMetadata != null) {
            activity.infoArtist = trackMetadata.getArtist();
            activity.infoAlbum = trackMetadata.getAlbum();
            activity.infoGenre = trackMetadata.getGenre();
        } else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
        }
        activity.infoComment = "";
        activity.infoDescription = item.getDescription();
        activity.prepareInfoDialog();
        activity.infoDialogShown = true;
        activity.clearMetadataTask();
        activity.showDialog(2);
    }
}
