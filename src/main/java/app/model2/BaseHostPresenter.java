package app.model2;

/** A view holder of a list row; the adapters keep their own fields in it. */
public interface BaseHostPresenter {
}
