/*
 * Base model for a serializable timed measurement record: a database id, client, conflict and
 * modified markers, a comment and a device, plus static helpers that turn numbers into display
 * text. Unset text fields and unusable numbers both show as the "-" marker. Subclasses add their
 * own values on top of these shared fields.
 */
package de.nornenex.companion.commons.data.model;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

public abstract class Measurement implements Serializable {

    private static final long serialVersionUID = -5532495981218201987L;
    /**
     * Placeholder for missing text; comment and device start with it, and the number formatters
     * return it.
     */
    public static final String NO_STRING_ENTRY = "-";

    protected Integer databaseId = null;
    protected Date dateTime;
    protected String client = null;
    protected Integer conflict = null;
    protected Integer modified = null;
    private String comment = NO_STRING_ENTRY;
    private String device = NO_STRING_ENTRY;

    /**
     * Returns the marker for NaN, infinite, zero or negative values. Otherwise it formats with the
     * default locale, so 72.5f with "%.1f" gives "72.5" or "72,5" depending on the device
     * language. A null number throws, because isNaN is called on it.
     */
    public static String fromFloatToString(Float number, String format) {
        if (number.isNaN() || number.isInfinite() || (number <= 0)) {
            return NO_STRING_ENTRY;
        } else {
            return String.format(format, number);
        }
    }

    public static String fromDoubleToString(Double number, String format) {
        if (number.isNaN() || number.isInfinite() || (number <= 0)) {
            return NO_STRING_ENTRY;
        } else {
            return String.format(format, number);
        }
    }

    /**
     * Boxes the primitive and delegates, so the same rejection rules apply.
     */
    public static String fromDoubleToString(double number, String format) {
        return fromDoubleToString(Double.valueOf(number), format);
    }

    public Date getDateTime() {
        return this.dateTime;
    }

    /**
     * Joins the short date and the short time of the default locale with a space; dateTime must be
     * set first.
     */
    public String getFormattedDateTime() {
        java.text.DateFormat df = java.text.DateFormat
                .getDateInstance(java.text.DateFormat.SHORT);
        java.text.DateFormat tf = java.text.DateFormat
                .getTimeInstance(java.text.DateFormat.SHORT);
        return String.format("%s %s", df.format(getDateTime()),
                tf.format(getDateTime()));
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public Integer getDatabaseId() {
        return databaseId;
    }

    public void setDatabaseId(int databaseId) {
        this.databaseId = databaseId;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public Integer getConflict() {
        return conflict;
    }

    public void setConflict(Integer conflict) {
        this.conflict = conflict;
    }

    public Integer getModified() {
        return modified;
    }

    public void setModified(int modified) {
        this.modified = modified;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    /**
     * Unset fields print as "null": a fresh object gives "null:null:null", and after
     * setDatabaseId(5) and setClient("a") it gives "5:a:null".
     */
    @Override
    public String toString() {
        return databaseId + ":" + client + ":" + conflict;
    }

}
