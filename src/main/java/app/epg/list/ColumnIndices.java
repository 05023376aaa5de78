package app.epg.list;

/** Base of the column position holders that an EpgListAdapter reads its cursor rows with. */
public abstract class ColumnIndices {
}
