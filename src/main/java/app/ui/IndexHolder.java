/*
 * Holder that carries one fixed int index, set once at construction.
 */
package app.ui;

import app.ui.BaseHolder;

public final class IndexHolder extends BaseHolder {
    public final int index;

    public IndexHolder(int index) {
        this.index = index;
    }
}
