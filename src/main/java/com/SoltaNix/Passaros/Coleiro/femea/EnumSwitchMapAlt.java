/*
 * Holds four lookup tables that turn an enum constant's ordinal into a fixed case number, for
 * PlayOrder, CacheError, PlayerState and RepeatMode. Each table is sized to its enum's values()
 * and filled once in the static initializer. Listed constants get 1, 2, 3 in the order written,
 * and any constant not listed keeps 0. A switch can then branch on table[constant.ordinal()] and
 * stay correct if the enum's constants are reordered.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

final class EnumSwitchMapAlt
{

    EnumSwitchMapAlt()
    {
    }

    /**
     * Allocated in its declaration, unlike the other three, so it exists before the static block
     * fills it; for example, SHUFFLE maps to 2 whatever its ordinal is.
     */
    static final int $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$PlayOrder[] = new int[PlayOrder.values().length];
    static final int $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$CacheError[];
    static final int $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$PlayerState[];
    static final int $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$RepeatMode[];

    static
    {
        // Each assignment sits in its own try. If a named constant is missing from the enum at run
        // time, the NoSuchFieldError is swallowed, that slot stays 0, and the remaining entries
        // are still filled.
        try
        {
            $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError _ex) { }
        // Allocated here, before its entries are written; the PlayerState and RepeatMode tables
        // below follow the same order.
        $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$CacheError = new int[CacheError.values().length];
        try
        {
            $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$CacheError[CacheError.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$CacheError[CacheError.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$CacheError[CacheError.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError _ex) { }
        $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$PlayerState = new int[PlayerState.values().length];
        try
        {
            $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError _ex) { }
        $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$SoltaNix$Passaros$Coleiro$femea$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError _ex) { }
    }
}
