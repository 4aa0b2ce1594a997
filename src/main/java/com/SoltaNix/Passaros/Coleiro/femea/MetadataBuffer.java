/*
 * Holds title, artist, album and genre text, each starting as an empty string, plus an initially
 * empty item list, linked to its owning ResourceHolder.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import java.util.ArrayList;
import java.util.List;

final class MetadataBuffer {

    final ResourceHolder owner;
    String title;
    String artist;
    String album;
    String genre;
    List items;

    MetadataBuffer(ResourceHolder holder) {
        owner = holder;
        title = "";
        artist = "";
        album = "";
        genre = "";
        items = new ArrayList();
    }

}
