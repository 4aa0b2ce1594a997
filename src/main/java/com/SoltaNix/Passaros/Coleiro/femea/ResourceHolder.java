package com.SoltaNix.Passaros.Coleiro.femea;

/** Owner of a MetadataBuffer. */
final class ResourceHolder {
}
