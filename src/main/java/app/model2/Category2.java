/*
 * Holds a category's name, link, image link and two untyped lists, routes and items.
 */
package app.model2;

import java.util.ArrayList;

public final class Category2 {

    public String name;
    public String url;
    public String imageUrl;
    public final ArrayList routes = new ArrayList();
    public final ArrayList items = new ArrayList();
}
