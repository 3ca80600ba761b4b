/*
 * Declares one callback, startStartActivity, whose behavior each implementing class supplies.
 */
package de.nornenex.companion.commons;

public interface SplashHandler {

    public void startStartActivity();
}
