package com.SoltaNix.Passaros.Coleiro.femea;

/** Told before ResolverSorter records a chosen share target; returning true vetoes the choice. */
interface ActivityChoiceListener {
	/**
	 * Returning false lets ResolverSorter go on and record the choice.
	 */
	boolean onChooseActivity();
}
