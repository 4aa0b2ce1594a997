/*
 * Holds four lookup tables, for PlayOrder, CacheError, PlayerState and RepeatMode, that turn an
 * enum constant's ordinal into a fixed case number starting at 1. Each array is sized from
 * values().length and filled once when the class loads. For example, the PlayerState table read at
 * Paused.ordinal() gives 4 however the constants are ordered. Slots for constants that are not
 * listed stay 0.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

final class PlayerStateSwitchMaps {
  /**
   * Allocated in its field initializer, which runs before the static block writes its two entries;
   * the other three arrays are allocated inside the static block.
   */
  static final int[] $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$PlayOrder = new int[PlayOrder.values().length];
  static final int[] $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$CacheError;
  static final int[] $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$PlayerState;
  static final int[] $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$RepeatMode;
  static {
    {
      // Each assignment has its own try, so a constant that is missing when this class loads only
      // leaves its slot at 0 instead of aborting the rest of the table.
      try {
        PlayerStateSwitchMaps.$SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
      } catch (final NoSuchFieldError ignored) {
      }
      try {
        PlayerStateSwitchMaps.$SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
      } catch (final NoSuchFieldError ignored) {
      }
    }
    // ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING map to 1, 2 and 3.
    $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$CacheError = new int[CacheError.values().length];
    {
      try {
        PlayerStateSwitchMaps.$SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$CacheError[CacheError.ERROR_SAVING.ordinal()] = 1;
      } catch (final NoSuchFieldError ignored) {
      }
      try {
        PlayerStateSwitchMaps.$SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$CacheError[CacheError.ERROR_LOADING.ordinal()] = 2;
      } catch (final NoSuchFieldError ignored) {
      }
      try {
        PlayerStateSwitchMaps.$SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$CacheError[CacheError.ERROR_EXPANDING.ordinal()] = 3;
      } catch (final NoSuchFieldError ignored) {
      }
    }
    // Preparing, Stopped, Playing and Paused map to 1 through 4; any other PlayerState constant
    // maps to 0.
    $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$PlayerState = new int[PlayerState.values().length];
    {
      try {
        PlayerStateSwitchMaps.$SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$PlayerState[PlayerState.Preparing.ordinal()] = 1;
      } catch (final NoSuchFieldError ignored) {
      }
      try {
        PlayerStateSwitchMaps.$SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$PlayerState[PlayerState.Stopped.ordinal()] = 2;
      } catch (final NoSuchFieldError ignored) {
      }
      try {
        PlayerStateSwitchMaps.$SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$PlayerState[PlayerState.Playing.ordinal()] = 3;
      } catch (final NoSuchFieldError ignored) {
      }
      try {
        PlayerStateSwitchMaps.$SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$PlayerState[PlayerState.Paused.ordinal()] = 4;
      } catch (final NoSuchFieldError ignored) {
      }
    }
    // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
    $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$RepeatMode = new int[RepeatMode.values().length];
    {
      try {
        PlayerStateSwitchMaps.$SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
      } catch (final NoSuchFieldError ignored) {
      }
      try {
        PlayerStateSwitchMaps.$SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
      } catch (final NoSuchFieldError ignored) {
      }
      try {
        PlayerStateSwitchMaps.$SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      } catch (final NoSuchFieldError ignored) {
      }
    }
  }
}
