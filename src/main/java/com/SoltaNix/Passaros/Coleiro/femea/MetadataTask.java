/*
 * Reads tags from an AssetFileDescriptor with MediaMetadataRetriever off the UI thread and hands a
 * TrackMetadata to the listener on the UI thread. Cancelling drops the listener, so no result is
 * delivered afterwards.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataTask extends AsyncTask {

    private MetadataCallback2 listener;

    public MetadataTask(MetadataCallback2 metadataCallback) {
        listener = metadataCallback;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        // Only the first argument is used, and it must be an AssetFileDescriptor or the cast
        // fails.
        return extractMetadata((AssetFileDescriptor) objects[0]);
    }

    @Override
    protected final void onCancelled() {
        listener = null;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        TrackMetadata metadata = (TrackMetadata) obj;
        // A result is passed on only when the task was not cancelled and a listener is still set.
        if (!isCancelled() && listener != null)
            listener.onMetadata(metadata);
    }

    private static TrackMetadata extractMetadata(AssetFileDescriptor... assets)
    {
        // A null descriptor gives TrackMetadata.empty() instead of null.
        if (assets[0] != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                AssetFileDescriptor descriptor = assets[0];
                retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                // The artist falls back to the album artist when the artist tag is null; other
                // missing tags reach the builder as null.
                return new MetadataBuilder().title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)).artist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST)).album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)).year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)).duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)).genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
            } catch (IllegalArgumentException e) {
                // Extraction failures are logged and fall through to the empty result, and the
                // finally block releases the retriever in every case.
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
            }
        }
        return TrackMetadata.empty();
    }


}
