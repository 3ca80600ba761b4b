/*
 * Tests the database. Weights stored out of time order come back sorted by timestamp. The latest
 * weight is the newest by time. hasDuplicate takes the value into account, not only the time. The
 * public weight helper builds fully filled weights and is reused by the statistics tests.
 */
package de.nornenex.weightcompanion.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.nornenex.companion.commons.data.MeasurementOrder;
import de.nornenex.weightcompanion.data.model.Weight;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Sets device "-" and an empty comment, so each weight it builds has every field filled.
     */
    public static Weight weight(long time, float kg) {
        Weight weight = new Weight();
        weight.setDateTime(new Date(time));
        weight.setWeight(kg);
        weight.setDevice("-");
        weight.setComment("");
        return weight;
    }

    @Test
    public void storedWeightsComeBackInOrderAndRepeatsAreFound() {
        Database db = new Database(RuntimeEnvironment.getApplication());
        // The insertion order 2, 1, 3 differs from the time order, so the sorting is really
        // exercised.
        db.storeOrUpdatWeightMeasurement(weight(2000000L, 80f), false);
        db.storeOrUpdatWeightMeasurement(weight(1000000L, 81f), false);
        db.storeOrUpdatWeightMeasurement(weight(3000000L, 79.5f), false);

        List<Weight> ascending = db.getAllWeightMeasurements(MeasurementOrder.ASC);
        assertEquals(3, ascending.size());
        assertEquals(81f, ascending.get(0).getWeight(), 0.001f);
        assertEquals(79.5f, ascending.get(2).getWeight(), 0.001f);
        // The latest weight is the one with the newest time, which was inserted last here but
        // second in time order.
        assertEquals(79.5f, db.getLatestWeightMeasurement().getWeight(), 0.001f);

        // The same time with the same value counts as a duplicate, while the same time with
        // another value does not.
        assertTrue(db.hasDuplicate(weight(2000000L, 80f)));
        assertFalse(db.hasDuplicate(weight(2000000L, 80.5f)));
        db.close();
    }
}
