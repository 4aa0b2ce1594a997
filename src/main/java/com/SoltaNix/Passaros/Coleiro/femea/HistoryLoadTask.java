/*
 * Parsing runs without the model's lock; only the merge into mHistoricalRecords holds mLock, and
 * the change notice goes through mHandler. A missing file counts as no history. Any parse or
 * number error, such as an absent time or weight attribute, drops every record of this load and
 * leaves the model and its listeners untouched.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.ComponentName;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a ResolverSorter's history file (historical-records of activity, time and weight) on its
 * executor, puts the records before any made since, and has the model re-rank its targets.
 */
final class HistoryLoadTask implements Runnable {

	final ResolverSorter model;

	HistoryLoadTask(ResolverSorter model, byte unused) {
		this.model = model;
	}

	@Override
	public void run() {
		List<ChoiceRecord> loaded = new ArrayList<ChoiceRecord>();
		try {
			FileInputStream in = model.mContext.openFileInput(model.mHistoryFile);
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
					if (type == XmlPullParser.START_TAG && HistoryWriteTask.TAG_RECORD.equals(parser.getName())) {
						loaded.add(new ChoiceRecord(
								ComponentName.unflattenFromString(parser.getAttributeValue(null, HistoryWriteTask.ATTR_ACTIVITY)),
								Long.parseLong(parser.getAttributeValue(null, HistoryWriteTask.ATTR_TIME)),
								Float.parseFloat(parser.getAttributeValue(null, HistoryWriteTask.ATTR_WEIGHT))));
					}
				}
			} finally {
				in.close();
			}
		} catch (FileNotFoundException e) {
			// No file yet means no history; nothing is merged and no notice is sent.
			return;
		} catch (XmlPullParserException | IOException | RuntimeException e) {
			e.printStackTrace();
			return;
		}
		// DefaultHistoryPersistence weighs the end of the list as newest, so loaded records go in
		// front, older than any choice made while the file was read.
		synchronized (model.mLock) {
			model.mHistoricalRecords.addAll(0, loaded);
			model.trimHistory();
		}
		// Posted so notifyModelChanged runs on the model handler's thread and not on the executor.
		model.mHandler.post(new Runnable() {
			@Override
			public void run() {
				model.notifyModelChanged();
			}
		});
	}
}
