package com.SoltaNix.Passaros.Coleiro.femea;

/** Type of a screen field that nothing uses. */
final class AudioDelayDialogHelper {
}
