/*
 * Tests how AbstractExpandableMeasurementListAdapter sorts measurements into period groups and
 * keeps its per-child extended flags when a row is removed. An anonymous subclass supplies only
 * getChildView, returning null, because no row is ever drawn. The tests read the adapter's
 * grouping and flag lists directly, which is why this test sits in the adapter's package.
 */
package de.nornenex.companion.commons.widgets.list;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.view.View;
import android.view.ViewGroup;

import de.nornenex.weightcompanion.data.model.Weight;

@RunWith(RobolectricTestRunner.class)
public class AbstractExpandableMeasurementListAdapterTest {

    private static Weight weightAt(Calendar calendar) {
        Weight weight = new Weight();
        weight.setDateTime(calendar.getTime());
        return weight;
    }

    private static AbstractExpandableMeasurementListAdapter adapter() {
        return new AbstractExpandableMeasurementListAdapter(RuntimeEnvironment.getApplication()) {
            @Override
            public View getChildView(int group, int child, boolean last, View convertView, ViewGroup parent) {
                return null;
            }
        };
    }

    @Test
    public void sortsMeasurementsIntoPeriodGroups() {
        AbstractExpandableMeasurementListAdapter adapter = adapter();
        Calendar now = Calendar.getInstance();
        Calendar weekAgo = (Calendar) now.clone();
        weekAgo.add(Calendar.DAY_OF_MONTH, -7);
        Calendar previousMonth = (Calendar) now.clone();
        // The day is set to 1 before going back one month, so the result is always the first of
        // the previous month, at least 28 days ago.
        previousMonth.set(Calendar.DAY_OF_MONTH, 1);
        previousMonth.add(Calendar.MONTH, -1);
        Calendar twoYearsAgo = (Calendar) now.clone();
        twoYearsAgo.add(Calendar.YEAR, -2);
        Weight thisWeek = weightAt(now);
        Weight lastWeek = weightAt(weekAgo);
        Weight lastMonth = weightAt(previousMonth);
        Weight older = weightAt(twoYearsAgo);

        adapter.setData(Arrays.asList(thisWeek, lastWeek, lastMonth, older));

        assertEquals(Arrays.asList(thisWeek), adapter.thisWeeksMeasurements);
        assertEquals(Arrays.asList(lastWeek), adapter.lastWeeksMeasurements);
        assertEquals(Arrays.asList(lastMonth), adapter.lastMonthsMeasurements);
        assertEquals(Arrays.asList(older), adapter.olderMeasurements);
        // For these four dates, group indexes 2 and 4 must have no children.
        assertEquals(0, adapter.getChildrenCount(2) + adapter.getChildrenCount(4));
    }

    @Test
    public void removingAChildKeepsTheLaterChildrensExtendedFlags() {
        AbstractExpandableMeasurementListAdapter adapter = adapter();
        Calendar now = Calendar.getInstance();
        adapter.setData(Arrays.asList(weightAt(now), weightAt(now), weightAt(now)));
        // Marks the third child of group 0 as extended. Removing the first child must shift the
        // flags along with the rows, so the list shrinks to two entries and the former third
        // child, now second, keeps its true flag.
        adapter.toggleExtended(0, 2);

        adapter.removeChild(0, 0);

        assertEquals(Arrays.asList(false, true), adapter.extendedChildrenLists[0]);
    }
}
