/*
 * A plain holder of a portal series' fields, with numbers boxed so that absent values stay null.
 */
package app.model;

import java.util.ArrayList;

/** A series of an Xtream portal (get_series). */
public class Series {
    public Integer num;
    public String name;
    public Integer seriesId;
    public String cover;
    public String plot;
    public String cast;
    public String director;
    public String genre;
    public String releaseDate;
    public String lastModified;
    public String rating;
    public String ratingFive;
    public String trailer;
    public String runtime;
    public String categoryId;
    /**
     * Both lists start empty rather than null, and they are raw, so any element type can be
     * stored.
     */
    public ArrayList episodes = new ArrayList();
    public ArrayList seasons = new ArrayList();
}
