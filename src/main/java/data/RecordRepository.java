/*
 * Keeps records in a list whose indexes are their ids, and tells one listener of every add, update
 * and remove with a fresh copy of the live records. Reads and writes hold the object's lock; file
 * deletion and the listener call run after the lock is released. Paging sorts a copy, so the
 * stored order stays the insertion order.
 */
package data;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

/**
 * The app's record list. A record's id is its index here; a removed record leaves an empty slot,
 * so the others keep their ids.
 */
public class RecordRepository {
    public static final int ORDER_DATE = 0;
    public static final int ORDER_NAME = 1;
    public static final int ORDER_DURATION = 2;
    public static final int ORDER_COUNT = 3;

    private final List<RecordInfo> records = new ArrayList<>();
    private volatile Consumer<List<RecordInfo>> onListChanged;

    /**
     * Counts empty slots too, so ids are never reused: after three adds and the removal of id 1,
     * the next id is still 3.
     */
    public synchronized long nextId() {
        return records.size();
    }

    /**
     * The record's id must equal nextId() at the moment it is added; otherwise its index and its
     * id differ.
     */
    public void add(RecordInfo record) {
        synchronized (this) {
            records.add(record);
        }
        changed();
    }

    public synchronized boolean contains(String path) {
        for (RecordInfo record : records) {
            if (record != null && record.getPath().equals(path)) return true;
        }
        return false;
    }

    public synchronized RecordInfo getRecordAt(int id) {
        return id >= 0 && id < records.size() ? records.get(id) : null;
    }

    public synchronized List<RecordInfo> getAllRecords() {
        List<RecordInfo> all = new ArrayList<>();
        for (RecordInfo record : records) {
            if (record != null) all.add(record);
        }
        return all;
    }

    /** The records from offset on, sorted by the playback order. */
    public List<RecordInfo> getRecords(int offset, int order) {
        List<RecordInfo> all = getAllRecords();
        // Name order is A to Z, ignoring case. Duration order is longest first. Any other order,
        // ORDER_DATE included, is newest first.
        all.sort(order == ORDER_NAME ? Comparator.comparing(RecordInfo::getTitle, String.CASE_INSENSITIVE_ORDER)
                : order == ORDER_DURATION ? Comparator.comparingLong(RecordInfo::getDuration).reversed()
                : Comparator.comparingLong(RecordInfo::getDate).reversed());
        // An offset past the end gives an empty list, for example offset 20 with 5 records.
        return new ArrayList<>(all.subList(Math.min(offset, all.size()), all.size()));
    }

    public int getRecordCount() {
        return getAllRecords().size();
    }

    /** Replaces the record with the same id; false when there is none. */
    public boolean update(RecordInfo record) {
        synchronized (this) {
            // Removed slots count as missing, so an update cannot bring a removed record back.
            if (getRecordAt((int) record.getId()) == null) return false;
            records.set((int) record.getId(), record);
        }
        changed();
        return true;
    }

    /** Removes the record and deletes its file. */
    public void remove(int id) {
        RecordInfo record;
        synchronized (this) {
            record = getRecordAt(id);
            if (record == null) return;
            records.set(id, null);
        }
        // The file is deleted outside the lock, so other calls do not wait on disk work.
        new File(record.getPath()).delete();
        changed();
    }

    public boolean canPlay(long id) {
        RecordInfo record = getRecordAt((int) id);
        // Playable only while the record is present and its file still exists on disk.
        return record != null && new File(record.getPath()).exists();
    }

    public boolean canStop(long id) {
        return getRecordAt((int) id) != null;
    }

    public void setOnListChanged(Consumer<List<RecordInfo>> listener) {
        onListChanged = listener;
    }

    private void changed() {
        // Reads the listener once, so a concurrent setOnListChanged cannot change it between the
        // null check and the call.
        Consumer<List<RecordInfo>> listener = onListChanged;
        if (listener != null) listener.accept(getAllRecords());
    }
}
