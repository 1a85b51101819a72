/*
 * A serializable sort order for product lists: an id, a display name and the sort_by value.
 */
package plobalapps.android.baselib.model;

import java.io.Serializable;

/** A sort order offered on product lists. */
public class SortItems implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized sort orders readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String sort_by;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSort_by() {
        return sort_by;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSort_by(String sort_by) {
        this.sort_by = sort_by;
    }
}
