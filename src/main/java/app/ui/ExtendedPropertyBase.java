/*
 * Empty abstract layer over PropertyChangeBase that adds no members of its own.
 */
package app.ui;

public abstract class ExtendedPropertyBase extends PropertyChangeBase {
}
