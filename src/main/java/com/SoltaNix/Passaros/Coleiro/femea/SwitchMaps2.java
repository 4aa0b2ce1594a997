/*
 * Declares an empty final class with no fields or methods.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

final class SwitchMaps2 {
}
