/*
 * Holds four int tables that map PlayOrder, CacheError, PlayerState and RepeatMode ordinals to
 * fixed case numbers starting at 1, so switches do not depend on enum order. Each table has one
 * slot per enum constant, and unassigned slots stay 0. Each entry is set in a separate try, so a
 * constant absent at run time triggers a NoSuchFieldError that is swallowed, leaving just that
 * slot at 0 while the remaining entries are still written.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

/**
 * Ordinal lookup tables for switches over enums in Audio163689.
 */
final class PlaylistSwitchMaps {
    /**
     * Allocated at its declaration, ahead of the static block that writes its two entries.
     */
    static final int[] $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$CacheError;
    static final int[] $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$PlayerState;
    static final int[] $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$RepeatMode;

    static {
        try {
            // SEQUENTIAL gets 1 and SHUFFLE gets 2. A PlayOrder constant not listed reads 0 and
            // matches neither number.
            $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError localNoSuchFieldError1) {
        }
        try {
            $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError localNoSuchFieldError2) {
        }

        // Sized from values() so every ordinal of CacheError has a slot.
        $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$CacheError = new int[CacheError.values().length];
        try {
            // ERROR_SAVING gets 1, ERROR_LOADING gets 2 and ERROR_EXPANDING gets 3.
            $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$CacheError[CacheError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError localNoSuchFieldError3) {
        }
        try {
            $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$CacheError[CacheError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError localNoSuchFieldError4) {
        }
        try {
            $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$CacheError[CacheError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError localNoSuchFieldError5) {
        }

        $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$PlayerState = new int[PlayerState.values().length];
        try {
            // The numbers run in the order written, Preparing 1, Stopped 2, Playing 3, Paused 4,
            // independent of where these constants sit in the enum.
            $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError localNoSuchFieldError6) {
        }
        try {
            $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError localNoSuchFieldError7) {
        }
        try {
            $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError localNoSuchFieldError8) {
        }
        try {
            $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError localNoSuchFieldError9) {
        }

        $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$RepeatMode = new int[RepeatMode.values().length];
        try {
            // OFF gets 1, ONE_TRACK gets 2 and ALL_TRACKS gets 3.
            $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError localNoSuchFieldError10) {
        }
        try {
            $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError localNoSuchFieldError11) {
        }
        try {
            $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError localNoSuchFieldError12) {
        }
    }
}
