/*
 * Turns a tap on an EditText into a click on that field, so its click listener opens a picker
 * instead of the keyboard.
 */
package autotimer;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/** A tap on a pick-only field opens its picker (its click) instead of the keyboard. */
public final class EditTouchListener implements View.OnTouchListener {
	public final Object owner;
	public final EditText editText;
	public final int kind;

	public EditTouchListener(Object owner, EditText editText, int kind) {
		this.owner = owner;
		this.editText = editText;
		this.kind = kind;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Only the finger lifting triggers the click, so a single tap fires exactly one click.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			editText.performClick();
		}
		// Every touch is consumed, so the field never takes focus or the cursor from touch and no
		// keyboard opens.
		return true;
	}
}
