package de.nornenex.weightcompanion.data.model;

/**
 * Enum to represent different categories of weight loss.
 * 
 */
public enum DesiredWeightCategory {
    /**
     * Ordered from on-target pace to moving increasingly away from the desired weight.
     */
    NORMAL, FAST, TOO_FAST, WRONG, TOO_WRONG;
}
