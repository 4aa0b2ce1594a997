/*
 * The tag and attribute names here are also the ones HistoryLoadTask reads. A run copies the
 * records under the model's lock, then writes them with the lock released, as one
 * historical-records element holding one historical-record per choice with its activity, time and
 * weight.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Writes a ResolverSorter's history to its file on the model's executor. */
final class HistoryWriteTask implements Runnable {

	static final String TAG_RECORDS = "historical-records";
	static final String TAG_RECORD = "historical-record";
	static final String ATTR_ACTIVITY = "activity";
	static final String ATTR_TIME = "time";
	static final String ATTR_WEIGHT = "weight";

	final ResolverSorter model;

	HistoryWriteTask(ResolverSorter model, byte unused) {
		this.model = model;
	}

	@Override
	public void run() {
		List<ChoiceRecord> records;
		synchronized (model.mLock) {
			// A copy, so file I/O never holds mLock and records added during the write cannot
			// disturb the loop.
			records = new ArrayList<ChoiceRecord>(model.mHistoricalRecords);
		}
		try {
			// MODE_PRIVATE replaces the file's contents, so each run writes the whole list.
			FileOutputStream out = model.mContext.openFileOutput(model.mHistoryFile, Context.MODE_PRIVATE);
			try {
				XmlSerializer serializer = Xml.newSerializer();
				serializer.setOutput(out, "UTF-8");
				serializer.startDocument("UTF-8", true);
				serializer.startTag(null, TAG_RECORDS);
				for (ChoiceRecord record : records) {
					serializer.startTag(null, TAG_RECORD);
					// The flattened form is what ComponentName.unflattenFromString reads back on
					// load.
					serializer.attribute(null, ATTR_ACTIVITY, record.activity.flattenToString());
					serializer.attribute(null, ATTR_TIME, String.valueOf(record.time));
					serializer.attribute(null, ATTR_WEIGHT, String.valueOf(record.weight));
					serializer.endTag(null, TAG_RECORD);
				}
				serializer.endTag(null, TAG_RECORDS);
				serializer.endDocument();
			} finally {
				out.close();
			}
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
		}
	}
}
