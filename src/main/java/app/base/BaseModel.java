package app.base;

/** Base of the app's listener objects that keep state between events. */
public abstract class BaseModel {
}
