/*
 * Sends one fixed item's playback result to the player's showMetadata, and remembers the URL of a
 * track that failed with certain error codes.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

final class SecondPlaybackEventListener implements PlaybackListener2 {
  final Audio163749 player;
  final AudioItem item;

  SecondPlaybackEventListener(final Audio163749 player, final AudioItem item) {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void onPlaybackResult(final PlaybackResult result) {
    this.player.showMetadata(this.item, result);
  }

  @Override
  public final void onPlaybackError(final String trackUrl, final int errorType) {
    // Error types -3 and -1 save the track URL in lastBadHtml; every other type leaves the field
    // unchanged.
    switch (errorType) {
      case -3:
      case -1:
        {
          this.player.lastBadHtml = trackUrl;
          break;
        }
      default:
        break;
    }
  }
}
