package app.model2;

/**
 * Empty abstract base that makes subclasses RowHolder implementations without adding members.
 */
public abstract class ServiceBase implements RowHolder {
}
