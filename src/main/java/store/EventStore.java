/*
 * Opens or creates events.db with three tables. Rows of events hold each event's context and
 * payload, event_metadata rows point at an event, and log_event_dropped keeps one counter per
 * source and reason. loadEvents reads the events of one context. toInList builds an SQL id list.
 * recordDropped adds to a counter.
 */
package store;

import events.EventContext;
import events.EventRecord;

import reasons.DropReason;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Events waiting to be sent, their metadata and the counts of dropped events, in one SQLite database.
 */
public final class EventStore {
    public final StoreConfig config;
    private final SQLiteDatabase database;

    public EventStore(Context context, StoreConfig config) {
        this.config = config;
        SQLiteDatabase db = context.openOrCreateDatabase("events.db", Context.MODE_PRIVATE, null);
        // SQLite leaves foreign keys off unless asked. Without this, ON DELETE CASCADE would not
        // remove an event's metadata rows.
        db.setForeignKeyConstraintsEnabled(true);
        db.execSQL("CREATE TABLE IF NOT EXISTS events (_id INTEGER PRIMARY KEY, backend_name TEXT,"
                + " priority TEXT, extras TEXT, payload TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS event_metadata (event_id INTEGER REFERENCES events"
                + " ON DELETE CASCADE, name TEXT, value TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS log_event_dropped (log_source TEXT, reason TEXT,"
                + " events_dropped_count INTEGER, PRIMARY KEY (log_source, reason))");
        database = db;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    /** The oldest events of that context, at most limit, without their metadata. */
    public List<PersistedEvent> loadEvents(SQLiteDatabase db, EventContext ctx, int limit) {
        List<PersistedEvent> events = new ArrayList<>();
        // A null priority throws here. A row stored with NULL extras never matches the "extras =
        // ?" test.
        String[] args = {ctx.backendName, ctx.priority.name(), ctx.extras};
        try (Cursor c = db.query("events", new String[]{"_id", "payload"},
                "backend_name = ? AND priority = ? AND extras = ?", args, null, null, "_id", String.valueOf(limit))) {
            while (c.moveToNext()) {
                // The metadata map starts empty; this query does not read event_metadata.
                events.add(new PersistedEvent(c.getLong(0), ctx, new EventRecord(c.getString(1), new HashMap<>())));
            }
        }
        return events;
    }

    public static String toInList(Iterable<?> ids) {
        StringBuilder sb = new StringBuilder("(");
        for (Object id : ids) {
            // A comma is added only after something follows "(". So [3, 7] gives "(3,7)", and an
            // empty list gives "()". Ids are appended unquoted.
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append(id);
        }
        return sb.append(')').toString();
    }

    public void recordDropped(int count, DropReason reason, String logSource) {
        String name = reason.name();
        // The primary key lets this insert make a zero row only once per source and reason. The
        // update then adds to it, so counts of 2 and then 3 leave 5.
        database.execSQL("INSERT OR IGNORE INTO log_event_dropped VALUES (?, ?, 0)", new Object[]{logSource, name});
        database.execSQL("UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + ?"
                + " WHERE log_source = ? AND reason = ?", new Object[]{count, logSource, name});
    }
}
