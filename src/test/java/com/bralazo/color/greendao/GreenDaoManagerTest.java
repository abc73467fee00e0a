/*
 * Checks under Robolectric that GreenDaoManager keeps one record per uuid. Saving a record whose
 * uuid is already stored replaces the old one, so the newest mode and progress are what come back.
 * Of the stored records, getAllProgressRecord returns only the one that has a progress list.
 */
package com.bralazo.color.greendao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bralazo.color.greendao.model.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GreenDaoManagerTest {

    /**
     * Builds a bare record that uses the uuid as its name too, stamped with the current time. No
     * progress list is set here.
     */
    private static Record record(String uuid, String gameMode) {
        Record record = new Record();
        record.setUuid(uuid);
        record.setName(uuid);
        record.setGameMode(gameMode);
        record.setModifiedTime(System.currentTimeMillis());
        return record;
    }

    @Test
    public void savingAgainReplacesThePicturesRecord() {
        // The manager is a process-wide singleton, so records saved here stay for any later test
        // that uses it.
        GreenDaoManager manager = GreenDaoManager.getInstance();
        manager.addOrUpdateRecord(record("p1", "progress"));
        Record done = record("p1", "complete");
        done.setProgress(new ArrayList<>(Arrays.asList(3, 4, 5)));
        manager.addOrUpdateRecord(done);
        manager.addOrUpdateRecord(record("p2", "empty"));

        // p1 was saved twice and p2 once, so a count of 2 shows that the second save of p1
        // replaced it rather than adding a copy.
        assertEquals(2, manager.getAllRecord().size());
        Record back = manager.getRecord("p1");
        assertTrue(back.isCurrentComplete());
        // The progress list of the replacing record holds three entries (3, 4, 5), so the size
        // read back is 3.
        assertEquals(3, back.getProgressSize());
        List<Record> started = manager.getAllProgressRecord();
        // p2 has no progress list and is left out, so p1 is the only record returned.
        assertEquals(1, started.size());
        assertEquals("p1", started.get(0).getUuid());
    }
}
