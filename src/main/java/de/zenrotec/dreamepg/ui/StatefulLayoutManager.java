/*
 * A LinearLayoutManager with the default vertical orientation, built from a context alone; it adds
 * nothing else.
 */
package de.zenrotec.dreamepg.ui;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/** Vertical list layout of the EPG, timer and picker lists. */
public class StatefulLayoutManager extends LinearLayoutManager {

	public StatefulLayoutManager(Context context) {
		super(context);
	}
}
