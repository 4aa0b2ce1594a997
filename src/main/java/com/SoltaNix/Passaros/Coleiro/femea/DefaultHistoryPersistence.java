package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.ComponentName;

import java.util.Collections;
import java.util.List;

/**
 * Ranks the share targets of a ResolverSorter by its history: each target weighs the sum of its
 * records' weights, newer records counting more (each older record counts 0.95 times the one
 * after it); the heaviest target comes first.
 */
final class DefaultHistoryPersistence implements ListUpdateCallback {

	private static final float DECAY = 0.95F;

	final ResolverSorter model;

	DefaultHistoryPersistence(ResolverSorter model, byte unused) {
		this.model = model;
	}

	@Override
	public void onListsChanged(List activities, List historicalRecords) {
		// Weights are reset first so a second call does not add onto the last ranking.
		for (Object activity : activities) {
			((WeightedResolveInfo) activity).weight = 0.0F;
		}
		float factor = 1.0F;
		// The newest record is last in the list: it counts its full weight, the one before it
		// 0.95, then 0.9025.
		for (int i = historicalRecords.size() - 1; i >= 0; i--) {
			ChoiceRecord record = (ChoiceRecord) historicalRecords.get(i);
			for (Object activity : activities) {
				WeightedResolveInfo info = (WeightedResolveInfo) activity;
				if (record.activity.equals(new ComponentName(info.resolveInfo.activityInfo.packageName,
						info.resolveInfo.activityInfo.name))) {
					info.weight += record.weight * factor;
				}
			}
			factor *= DECAY;
		}
		Collections.sort(activities);
	}
}
