package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.ComponentName;

/** One past choice of a share target: which activity, when, and how much it counts. */
final class ChoiceRecord {

	final ComponentName activity;
	/**
	 * Ranking ignores time; DefaultHistoryPersistence decays weight by list position instead.
	 */
	final long time;
	final float weight;

	ChoiceRecord(ComponentName activity, long time, float weight) {
		this.activity = activity;
		this.time = time;
		this.weight = weight;
	}
}
