/*
 * Connects the player to its cache service. On connect, it stores the service taken from the
 * binder, marks it bound and asks it for the named cache file. On disconnect, it clears the bound
 * flag and resets the player's cache state.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {
  final Audio163749 player;

  CacheServiceConnection4(final Audio163749 player) {
    this.player = player;
  }

  @Override
  public final void onServiceConnected(
      final ComponentName className, final IBinder service) {
    // The binder must be a ServiceBinder whose service is an AudioCacheService, otherwise this
    // cast throws ClassCastException.
    this.player.audioCacheService =
        (AudioCacheService) ((ServiceBinder) service).getService();
    this.player.serviceBound = true;
    this.player.audioCacheService.requestCache(
        "Audio163749_cache.dat");

  }

  @Override
  public final void onServiceDisconnected(final ComponentName className) {
    this.player.serviceBound = false;
    this.player.releaseCacheState();

  }
}
