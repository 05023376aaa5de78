/*
 * Declares one abstract update() method with no arguments and no result.
 */
package app.ui;

public abstract interface Updatable {
    public abstract void update();

}
