/*
 * Checks an SQLite event store through DispatchTask in several forms: picking a send batch,
 * deleting sent events, adding up dropped counts, and building version entries from components.
 * Each test gets a fresh EventStore whose config takes 5, the batch limit the first test reaches.
 * Rows are written with raw SQL through add and read back through count.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import app.view.DispatchTask;
import components.ComponentDef;
import container.ComponentContainer;
import events.EventContext;
import info.InfoProvider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import priorities.Priority;
import scheduling.EventScheduler;
import store.EventStore;
import store.PersistedEvent;
import store.StoreConfig;
import versions.VersionEntry;

@RunWith(RobolectricTestRunner.class)
public class EventStoreTest {
    Application app = RuntimeEnvironment.getApplication();
    EventStore store = new EventStore(app, new StoreConfig(5));
    SQLiteDatabase db = store.getDatabase();

    /**
     * Rows get ids in insertion order starting at 1, which the expected id lists below rely on.
     */
    void add(String backend, Priority p) {
        db.execSQL("INSERT INTO events (backend_name, priority, extras, payload) VALUES (?, ?, 'x', 'p')",
                new Object[]{backend, p.name()});
    }

    @After
    public void close() {
        db.close();
    }

    long count(String sql) {
        // Gives the first column of the first row, so it serves for counts and for single ids
        // alike.
        return DatabaseUtils.longForQuery(db, sql, null);
    }

    @Test
    public void batchTakesContextFirstThenOtherPrioritiesUpToBatchSizeWithMetadata() {
        // Id 1 belongs to the other backend; ids 2 to 7 cycle through HIGH, DEFAULT and LOW twice
        // for cct.
        add("other", Priority.HIGH);
        for (int i = 0; i < 2; i++) {
            add("cct", Priority.HIGH);
            add("cct", Priority.DEFAULT);
            add("cct", Priority.LOW);
        }
        db.execSQL("INSERT INTO event_metadata VALUES (5, 'k', 'v')");
        List<PersistedEvent> batch = (List<PersistedEvent>) new DispatchTask(store, 0,
                new EventContext("cct", Priority.HIGH, "x")).apply(db);
        List<Long> ids = new ArrayList<>();
        for (PersistedEvent e : batch) ids.add(e.id);
        // HIGH events of the context's backend come first (2, 5), then DEFAULT (3, 6), then LOW
        // (4); the limit of 5 leaves out 7, and event 1 belongs to another backend.
        assertEquals(List.of(2L, 5L, 3L, 6L, 4L), ids);
        assertEquals(Priority.DEFAULT, batch.get(2).context.priority);
        // The metadata row was written for event 5, which sits second in the batch.
        assertEquals("v", batch.get(1).record.metadata.get("k"));
        assertEquals("p", batch.get(1).record.payload);
    }

    @Test
    public void deleteRemovesTheListedEventsAndTheirMetadata() {
        for (int i = 0; i < 3; i++) add("cct", Priority.LOW);
        db.execSQL("INSERT INTO event_metadata VALUES (1, 'k', 'v')");
        EventScheduler scheduler = new EventScheduler(store, store);
        // An empty id list deletes nothing.
        new DispatchTask(scheduler, 7, List.of()).execute();
        assertEquals(3, count("SELECT COUNT(*) FROM events"));
        new DispatchTask(scheduler, 7, List.of(1L, 2L)).execute();
        // The one row left has id 3, so exactly ids 1 and 2 were removed.
        assertEquals(3, count("SELECT _id FROM events"));
        assertEquals(1, count("SELECT COUNT(*) FROM events"));
        // Event 1's metadata goes with it.
        assertEquals(0, count("SELECT COUNT(*) FROM event_metadata"));
    }

    @Test
    public void droppedCountsAddUpAsInvalidPayload() {
        HashMap<String, Integer> dropped = new HashMap<>();
        dropped.put("src", 3);
        DispatchTask task = new DispatchTask(new EventScheduler(store, store), 8, dropped);
        task.execute();
        task.execute();
        // The second run adds its 3 to the first, giving 6 rather than replacing it.
        assertEquals(6, count("SELECT events_dropped_count FROM log_event_dropped"
                + " WHERE log_source = 'src' AND reason = 'INVALID_PAYLOD'"));
    }

    @Test
    public void componentsGiveVersionEntriesOrTheFactorysObject() {
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "my store/x");
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.type.television", true);
        // Hands out the application for any requested type.
        ComponentContainer container = type -> app;
        String[] values = new String[4];
        for (int k = 10; k < 14; k++) {
            VersionEntry e = (VersionEntry) new DispatchTask(new InfoProvider(k), 10, "n" + k).create(container);
            assertEquals("n" + k, e.name);
            values[k - 10] = e.value;
        }
        // Each InfoProvider kind gives its own value; the installer name comes back with its space
        // and slash turned into underscores, and "tv" follows from the television feature set
        // above.
        assertEquals(List.of("34", "30", "tv", "my_store_x"), List.of(values));
        // With an identity factory, create returns the container itself.
        assertSame(container, new DispatchTask(new ComponentDef(c -> c), 0, "key").create(container));
    }
}
