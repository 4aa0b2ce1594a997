/*
 * Keeps one shared model per history file name, holding the activities that can handle an intent
 * plus a capped list of past choices. getInstance creates or fetches the model and queues a
 * background history load. setIntent fills the activity list from the package manager.
 * chooseActivity and setDefaultActivity append choice records; each append trims the history,
 * queues a write and hands both lists to the persistence object before notifying observers.
 * INSTANCE_LOCK guards the registry, and mLock guards each model's list updates.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ResolverSorter extends DataSetObservable {

    private static final Object INSTANCE_LOCK = new Object();
    static final String TAG = ResolverSorter.class.getSimpleName();
    /**
     * Maps a history file name to its model; entries are never removed, so each name yields the
     * same instance for the life of the process.
     */
    private static final Map sRegistry = new HashMap();
    /**
     * One worker thread runs loads and writes in the order they are queued.
     */
    private static final Executor sExecutor = Executors.newSingleThreadExecutor();
    private final List mActivities;
    final Context mContext;
    final String mHistoryFile;
    final Object mLock;
    private Intent mIntent;
    private ActivityChoiceListener mListener;
    private ListUpdateCallback mPersistence;
    /**
     * Maximum number of choice records kept; older ones are dropped by trimHistory.
     */
    private int mHistoryLimit;
    private boolean mCanReadHistory;
    private boolean mHistoryRead;
    boolean mHistoryChanged;
    final Handler mHandler;
    final List mHistoricalRecords;

    private ResolverSorter(Context context, String s) {
        this.mLock = new Object();
        this.mActivities = new ArrayList();
        this.mHistoricalRecords = new ArrayList();
        this.mPersistence = new DefaultHistoryPersistence(this, (byte) 0);
        this.mHistoryLimit = 50;
        this.mCanReadHistory = true;
        this.mHistoryRead = false;
        this.mHistoryChanged = true;
        this.mHandler = new Handler();
        this.mContext = context.getApplicationContext();
        // Appends the .xml suffix when missing: "share" becomes "share.xml", while "share.xml" and
        // an empty or null name are kept as given.
        if (!TextUtils.isEmpty(s) && !s.endsWith(".xml")) {
            this.mHistoryFile = s + ".xml";
            return;
        }
        this.mHistoryFile = s;
    }

    public static ResolverSorter getInstance(Context context, String historyFile) {
        ResolverSorter model = null;
        synchronized (INSTANCE_LOCK) {
            ResolverSorter registered = (ResolverSorter) sRegistry.get(historyFile);
            model = registered;
            if (model == null) {
                model = new ResolverSorter(context, historyFile);
                sRegistry.put(historyFile, model);
            }
            synchronized (model.mLock) {
                // Both flags start true, so the first lookup of a model queues the load;
                // mHistoryRead is set even when the file name is empty and nothing is loaded.
                if ((model.mCanReadHistory) && (model.mHistoryChanged)) {
                    model.mCanReadHistory = false;
                    model.mHistoryRead = true;
                    if (!TextUtils.isEmpty(model.mHistoryFile))
                        sExecutor.execute(new HistoryLoadTask(model, (byte) 0));
                }
            }
        }
        return model;
    }

    /**
     * Appends a record, trims to the limit and queues a write; it throws IllegalStateException if
     * no history load was requested for this model, which getInstance does on a model's first
     * lookup.
     */
    private boolean addHistoricalRecord(ChoiceRecord historicalRecord) {
        boolean added = false;
        synchronized (this.mLock) {
            added = this.mHistoricalRecords.add(historicalRecord);
            if (added) {
                mHistoryChanged = true;
                trimHistory();
                synchronized (this.mLock) {
                    if (!this.mHistoryRead)
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    // mHistoryChanged was set just above, so this branch runs on every added
                    // record and queues a write whenever the file name is non-empty.
                    if (this.mHistoryChanged) {
                        this.mHistoryChanged = false;
                        this.mCanReadHistory = true;
                        if (!TextUtils.isEmpty(this.mHistoryFile))
                            sExecutor.execute(new HistoryWriteTask(this, (byte) 0));
                    }
                }
                notifyModelChanged();
            }
        }
        return added;
    }

    final void notifyModelChanged() {
        synchronized (this.mLock) {
            // Observers are notified only when there is a persistence object and at least one
            // resolved activity; with an empty activity list nothing is called.
            if ((this.mPersistence != null) && (!this.mActivities.isEmpty())) {
                this.mPersistence.onListsChanged(this.mActivities, Collections.unmodifiableList(this.mHistoricalRecords));
                notifyChanged();
            }
        }
    }

    final void trimHistory() {
        List records = this.mHistoricalRecords;
        // Drops the oldest records from the front: with the limit of 50 and 53 records, three
        // removals leave 50. Callers hold mLock.
        int excess = records.size() - this.mHistoryLimit;
        if (excess > 0) {
            this.mHistoryChanged = true;
            for (int j = 0; j < excess; j++) {
                records.remove(0);
            }
        }
    }

    public final int getActivityCount() {
        synchronized (this.mLock) {
            int i = this.mActivities.size();
            return i;
        }
    }

    /**
     * Matches by reference, not equals, and returns -1 when the ResolveInfo is not in the list.
     */
    public final int getActivityIndex(ResolveInfo resolveInfo) {
        List activities = this.mActivities;
        int size = activities.size();
        for (int m = 0; m < size; m++) {
            if (((WeightedResolveInfo) activities.get(m)).resolveInfo == resolveInfo) {
                return m;
            }
        }
        return -1;
    }

    public final ResolveInfo getActivity(int index) {
        synchronized (this.mLock) {
            ResolveInfo resolveInfo = ((WeightedResolveInfo) this.mActivities.get(index)).resolveInfo;
            return resolveInfo;
        }
    }

    public final void setIntent(Intent intent) {
        synchronized (this.mLock) {
            // Passing the same Intent object again does nothing. A new intent rebuilds the
            // activity list in package-manager order, and a null intent empties it and notifies
            // observers directly.
            if (mIntent == intent)
                return;
            mIntent = intent;
            mActivities.clear();
            if (this.mIntent != null) {
                List resolved = this.mContext.getPackageManager().queryIntentActivities(this.mIntent, 0);
                int j = resolved.size();
                for (int i = 0; i < j; i++)
                    this.mActivities.add(new WeightedResolveInfo(this, (ResolveInfo) resolved.get(i)));
                this.notifyModelChanged();
            } else {
                notifyChanged();
            }
        }
    }

    public final void setOnChooseActivityListener(ActivityChoiceListener listener) {
        mListener = listener;
    }

    public final Intent chooseActivity(int i) {
        WeightedResolveInfo info = (WeightedResolveInfo) this.mActivities.get(i);
        ComponentName component = new ComponentName(info.resolveInfo.activityInfo.packageName, info.resolveInfo.activityInfo.name);
        Intent intent = new Intent(this.mIntent);
        intent.setComponent(component);
        // The listener may veto the choice.
        if (this.mListener != null) {
            if (mListener.onChooseActivity()) {
                return null;
            }
        }
        // Only a choice the listener did not veto is recorded, with weight 1.
        addHistoricalRecord(new ChoiceRecord(component, System.currentTimeMillis(), 1.0F));
        return intent;
    }

    public final ResolveInfo getDefaultActivity() {
        synchronized (this.mLock) {
            ResolveInfo resolveInfo = null;
            if (!this.mActivities.isEmpty())
                resolveInfo = ((WeightedResolveInfo) this.mActivities.get(0)).resolveInfo;
            return resolveInfo;
        }
    }

    public final void setDefaultActivity(int i) {
        WeightedResolveInfo chosen = (WeightedResolveInfo) this.mActivities.get(i);
        WeightedResolveInfo first = (WeightedResolveInfo) this.mActivities.get(0);
        // Weight the record relative to the activity currently in first place.
        float f;
        // Example: first weight 3 and chosen weight 1 give 5 + (3 - 1) = 7; choosing index 0
        // itself gives 5.
        if (first != null)
            f = 5.0F + (first.weight - chosen.weight);
        else
            f = 1.0F;
        ComponentName component = new ComponentName(chosen.resolveInfo.activityInfo.packageName, chosen.resolveInfo.activityInfo.name);
        addHistoricalRecord(new ChoiceRecord(component, System.currentTimeMillis(), f));
    }

}
