/*
 * Immutable pair of millisecond timestamps marking the start and end of a range, as built by
 * TimeIntervalUtils.
 */
package de.nornenex.companion.commons.data.model.statistics;

public class TimeInterval {

    private final long startDate;
    private final long endDate;

    public TimeInterval(long startDate, long endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public long getStartTime() {
        return startDate;
    }

    public long getEndTime() {
        return endDate;
    }

}
