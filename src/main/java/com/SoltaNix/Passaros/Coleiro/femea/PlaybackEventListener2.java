/*
 * Reports one fixed item's playback result to the player through showMetadata, and remembers the
 * URL of a track that failed with certain error codes.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

final class PlaybackEventListener2 implements PlaybackListener2 {
  final Audio163748 player;
  final AudioItem item;

  PlaybackEventListener2(final Audio163748 player, final AudioItem item) {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void onPlaybackResult(final PlaybackResult result) {
    this.player.showMetadata(this.item, result);
  }

  @Override
  public final void onPlaybackError(final String trackUrl, final int errorType) {
    // Error types -3 and -1 store the track URL in lastBad7Html; every other type is ignored and
    // leaves the field unchanged.
    switch (errorType) {
      case -3:
      case -1:
        {
          this.player.lastBad7Html = trackUrl;
          break;
        }
      default:
        break;
    }
  }
}
