/*
 * Sort directions whose names follow the timestamp column in order clauses.
 */
package de.nornenex.companion.commons.data;

public enum MeasurementOrder {
	ASC, DESC
}
