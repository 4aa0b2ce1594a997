/*
 * Builds four ordinal-to-case tables, for PlayOrder, CacheError, PlayerState and RepeatMode. Each
 * turns a constant's ordinal into a fixed number counting from 1. Every array is as long as its
 * enum's values() and is filled once during class loading. For example, the RepeatMode table at
 * ONE_TRACK.ordinal() holds 2 whatever position ONE_TRACK has. An unlisted constant reads as 0.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

final class SecondPlayerStateSwitchMaps {
  /**
   * Created by its field initializer, which runs before the static block; the three other arrays
   * are created inside the static block just before they are filled.
   */
  static final int[] $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$PlayOrder = new int[PlayOrder.values().length];
  static final int[] $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$CacheError;
  static final int[] $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$PlayerState;
  static final int[] $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$RepeatMode;
  static {
    {
      // Every write is wrapped separately, so a constant absent at class load leaves just its own
      // slot at 0 while the remaining writes still happen.
      try {
        SecondPlayerStateSwitchMaps.$SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
      } catch (final NoSuchFieldError ignored) {
      }
      try {
        SecondPlayerStateSwitchMaps.$SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
      } catch (final NoSuchFieldError ignored) {
      }
    }
    // ERROR_SAVING maps to 1, ERROR_LOADING to 2 and ERROR_EXPANDING to 3.
    $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$CacheError = new int[CacheError.values().length];
    {
      try {
        SecondPlayerStateSwitchMaps.$SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$CacheError[CacheError.ERROR_SAVING.ordinal()] = 1;
      } catch (final NoSuchFieldError ignored) {
      }
      try {
        SecondPlayerStateSwitchMaps.$SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$CacheError[CacheError.ERROR_LOADING.ordinal()] = 2;
      } catch (final NoSuchFieldError ignored) {
      }
      try {
        SecondPlayerStateSwitchMaps.$SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$CacheError[CacheError.ERROR_EXPANDING.ordinal()] = 3;
      } catch (final NoSuchFieldError ignored) {
      }
    }
    // Preparing, Stopped, Playing and Paused become 1, 2, 3 and 4; other PlayerState constants
    // stay 0.
    $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$PlayerState = new int[PlayerState.values().length];
    {
      try {
        SecondPlayerStateSwitchMaps.$SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$PlayerState[PlayerState.Preparing.ordinal()] = 1;
      } catch (final NoSuchFieldError ignored) {
      }
      try {
        SecondPlayerStateSwitchMaps.$SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$PlayerState[PlayerState.Stopped.ordinal()] = 2;
      } catch (final NoSuchFieldError ignored) {
      }
      try {
        SecondPlayerStateSwitchMaps.$SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$PlayerState[PlayerState.Playing.ordinal()] = 3;
      } catch (final NoSuchFieldError ignored) {
      }
      try {
        SecondPlayerStateSwitchMaps.$SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$PlayerState[PlayerState.Paused.ordinal()] = 4;
      } catch (final NoSuchFieldError ignored) {
      }
    }
    // OFF, ONE_TRACK and ALL_TRACKS become 1, 2 and 3.
    $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$RepeatMode = new int[RepeatMode.values().length];
    {
      try {
        SecondPlayerStateSwitchMaps.$SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
      } catch (final NoSuchFieldError ignored) {
      }
      try {
        SecondPlayerStateSwitchMaps.$SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
      } catch (final NoSuchFieldError ignored) {
      }
      try {
        SecondPlayerStateSwitchMaps.$SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      } catch (final NoSuchFieldError ignored) {
      }
    }
  }
}
