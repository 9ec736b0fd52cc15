/*
 * A page of plates with paging counters; the serializer writes it as a plates element with page
 * and pages attributes. Instances come only from wrap, which copies the given list's elements, and
 * both counters start at 0 until set.
 */
package com.norteto.plates.ztl.objects;

import java.util.ArrayList;
import java.util.List;

public class ZTLPlateList extends ArrayList<ZTLPlate> implements ZTLObject {
    private int page;
    private int pages;

    public static ZTLPlateList wrap(List<ZTLPlate> plates) {
        return new ZTLPlateList(plates);
    }

    private ZTLPlateList(List<ZTLPlate> plates) {
        super(plates);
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
