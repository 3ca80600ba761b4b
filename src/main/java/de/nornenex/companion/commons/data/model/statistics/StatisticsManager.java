/*
 * Serializable holder for a list of measurements plus a context for statistics views. The count is
 * taken once in the constructor, so later changes to the list do not change getCount.
 */
package de.nornenex.companion.commons.data.model.statistics;

import android.content.Context;

import de.nornenex.companion.commons.data.model.Measurement;

import java.io.Serializable;
import java.util.List;

public class StatisticsManager implements Serializable {

    private static final long serialVersionUID = -6933237949523944537L;
    protected List<? extends Measurement> measurements;
    /**
     * Transient, so a copy restored from serialization has a null context.
     */
    protected transient Context context;
    protected int count;

    public StatisticsManager(Context context, List<? extends Measurement> measurements) {
        this.context = context;
        this.measurements = measurements;
        count = measurements.size();
    }

    public List<? extends Measurement> getDataList() {
        return measurements;
    }

    public int getCount() {
        return count;
    }
}
