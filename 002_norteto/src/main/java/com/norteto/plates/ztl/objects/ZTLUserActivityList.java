/*
 * A growable list of user activities with page and pages counters, both starting at 0. The
 * serializer writes the counters as attributes of an activities element that wraps each entry's
 * own element.
 */
package com.norteto.plates.ztl.objects;

import java.util.ArrayList;

public class ZTLUserActivityList extends ArrayList<ZTLUserActivity> implements ZTLObject {
    private static final long serialVersionUID = 1L;
    private int page;
    private int pages;

    public ZTLUserActivityList() {
        super();
        page = 0;
        pages = 0;
    }

    @Override
    public Object accept(ZTLObjectVisitor visitor) {
        return visitor.visit(this);
    }

    public int getPage() {
        return page;
    }

    public int getPages() {
        return pages;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }
}
