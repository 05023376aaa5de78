package app.dialogs;

/** The editor a filter dialog hands its edited lines back to. */
public interface FilterAdapterHolder {
}
