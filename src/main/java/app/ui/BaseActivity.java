/*
 * Abstract activity base that listens for property changes and dialog callbacks, and holds static
 * state shared by every subclass and instance.
 */
package app.ui;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.ActivityCallbacks;
import app.timers.BouquetPicker;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;

public abstract class BaseActivity extends AppCompatActivity implements PropertyChangeListener, ActivityCallbacks {
    public static BouquetPicker currentService = null;
    public static String statusMessage = "";
    public static final ArrayList activityStack = new ArrayList();
}
