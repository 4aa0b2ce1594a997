/*
 * Holds four lookup tables, one per enum, each indexed by a constant's ordinal and holding a small
 * case number. Every table is sized from values().length, so any ordinal indexes in range. The
 * static block fills the tables once, in the order shown, when the class is first initialised.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

// Maps enum ordinals to switch case indices; missing constants are skipped.
final class EnumSwitchMap {
    /**
     * This table is created by its field initialiser, which runs before the static block fills it.
     * The other three are created inside the block.
     */
    static final int[] $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$CacheError;
    static final int[] $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$PlayerState;
    static final int[] $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$RepeatMode;

	static {
        // A constant absent at run time throws NoSuchFieldError. Catching it leaves that slot at
        // the array default of 0, which matches no case number.
        try {
            $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$CacheError = new int[CacheError.values().length];
        try {
            $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$CacheError[CacheError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$CacheError[CacheError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$CacheError[CacheError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Case numbers follow the listed order. Whatever ordinal Paused has, its slot holds 4, and
        // Preparing's slot holds 1.
        $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // RepeatMode gets 1 to 3 for OFF, ONE_TRACK and ALL_TRACKS. A constant not listed here
        // reads 0.
        $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
	}
}
