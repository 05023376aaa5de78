/*
 * Abstract BaseModel that listens for property changes; INITIAL_STATE is a constant zero set
 * statically.
 */
package app.ui;

import java.beans.PropertyChangeListener;

import app.base.BaseModel;

public abstract class PropertyChangeBase extends BaseModel implements PropertyChangeListener {
    public static final int INITIAL_STATE;

    static
    {
        INITIAL_STATE = 0;
    }
}
