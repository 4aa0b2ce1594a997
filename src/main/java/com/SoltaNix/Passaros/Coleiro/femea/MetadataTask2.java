package com.SoltaNix.Passaros.Coleiro.femea;

/** A running track-info task, which the screens cancel when the dialog goes away. */
public interface MetadataTask2 {
	boolean cancel(boolean mayInterruptIfRunning);
}
