package app.model2;

/** Something shown as a row of a list. */
public interface RowHolder {
}
