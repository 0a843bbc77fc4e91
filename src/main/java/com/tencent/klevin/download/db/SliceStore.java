/*
 * Stores slices per task in one SQLite table keyed by task id and slice id, and plans a fresh
 * split when a task has none stored. querySlices reads first and, on an empty result, only
 * computes a plan without writing it; the caller persists it through saveSlices or saveSlice, and
 * deleteSlices clears the task. Every database method is synchronized on the store, so calls from
 * worker threads run one at a time.
 */
package com.tencent.klevin.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.klevin.download.slice.Slice;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each task's slices and their progress in SQLite, so a task resumes where it stopped.
 */
public class SliceStore extends SQLiteOpenHelper {

    private static final String TABLE = "slices";
    /** Slices below this size are not worth a connection of their own. */
    private static final long MIN_SLICE_SIZE = 512 * 1024L;

    /**
     * The upper bound on slices per task, clamped to at least 1.
     */
    private final int sliceCount;

    public SliceStore(Context context, int sliceCount) {
        super(context, "klevin_download.db", null, 1);
        this.sliceCount = Math.max(1, sliceCount);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite primary key lets a second save of the same task and slice id overwrite the
        // row instead of adding one.
        db.execSQL("CREATE TABLE " + TABLE + " (task_id INTEGER, slice_id INTEGER, start INTEGER,"
                + " end_pos INTEGER, pos INTEGER, PRIMARY KEY (task_id, slice_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The task's stored slices; when there are none, [start, end) split into up to the
     * configured number of slices, none under 512 KiB except the only one, not saved.
     */
    public List<Slice> querySlices(int taskId, long start, long end) {
        // Stored slices win whatever start and end are passed, so a resumed task keeps its earlier
        // split.
        List<Slice> list = getSlices(taskId);
        if (!list.isEmpty()) {
            return list;
        }
        long size = end - start;
        // A size under 512 KiB gives size / MIN_SLICE_SIZE == 0, and max(1, …) keeps a single
        // slice; a zero or negative size also ends with one slice.
        int count = (int) Math.max(1, Math.min(sliceCount, size / MIN_SLICE_SIZE));
        long part = size / count;
        for (int i = 0; i < count; i++) {
            // i is an int and part is a long, so i * part is computed as a long.
            long from = start + i * part;
            // Worked example: start 0, end 1,572,865, sliceCount 4 gives count min(4, 3) = 3 and
            // part 524,288, so the slices are [0,524288), [524288,1048576) and [1048576,1572865);
            // the last slice takes the remainder of the division. pos starts at from, so nothing
            // counts as downloaded.
            list.add(new Slice(i, from, i == count - 1 ? end : from + part, from));
        }
        return list;
    }

    public synchronized List<Slice> getSlices(int taskId) {
        List<Slice> list = new ArrayList<>();
        // Ordered by slice_id, so the list comes back in ascending id order.
        Cursor c = getReadableDatabase().query(TABLE, new String[]{"slice_id", "start", "end_pos",
                "pos"}, "task_id=?", new String[]{String.valueOf(taskId)}, null, null, "slice_id");
        try {
            while (c.moveToNext()) {
                list.add(new Slice(c.getInt(0), c.getLong(1), c.getLong(2), c.getLong(3)));
            }
        } finally {
            // The cursor is closed even if reading a row throws.
            c.close();
        }
        return list;
    }

    public synchronized void saveSlices(int taskId, List<Slice> slices) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction for the batch: either all rows are committed together or none are.
        db.beginTransaction();
        try {
            for (Slice slice : slices) {
                // saveSlice is synchronized too, but Java monitors are reentrant, so this thread
                // already holds the lock and does not block.
                saveSlice(taskId, slice);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void saveSlice(int taskId, Slice slice) {
        ContentValues values = new ContentValues();
        values.put("task_id", taskId);
        values.put("slice_id", slice.id);
        values.put("start", slice.start);
        values.put("end_pos", slice.end);
        values.put("pos", slice.pos);
        // CONFLICT_REPLACE swaps in the new row for an existing (task_id, slice_id), so the same
        // call both inserts a slice and updates its progress.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void deleteSlices(int taskId) {
        // Removes all the task's rows; the next querySlices for it then plans a new split.
        getWritableDatabase().delete(TABLE, "task_id=?", new String[]{String.valueOf(taskId)});
    }
}
