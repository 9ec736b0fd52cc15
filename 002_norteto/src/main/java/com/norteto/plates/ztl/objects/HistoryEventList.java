/*
 * A page of history events together with its paging state: the previous and next ids, the page
 * index, the page count and the id of the event marked as current. The defaults of -1 and 0 stand
 * for unset values.
 */
package com.norteto.plates.ztl.objects;

import java.util.ArrayList;

/**
 * Elenco di eventi creati dal sistema Ztl.
 */
public class HistoryEventList extends ArrayList<HistoryEvent> implements ZTLObject {  
  /**
   * Package-private, unlike the other paging fields.
   */
  int currentId = -1;
  private long previousId = -1;
  private long nextId = -1;
  private int page = 0;
  private int pages = 0;
  
  @Override
  public Object accept(ZTLObjectVisitor visitor) {
    return visitor.visit(this);
  }

  public long getNextId() {
    return nextId;
  }
  
  public int getPage() {
    return page;
  }

  public int getPages() {
    return pages;
  }

  public long getPreviousId() {
    return previousId;
  }

  public boolean isCurrent(HistoryEvent event) {
    // With the default currentId of -1, an event whose id is -1 also counts as current.
    return currentId == event.getId();
  }

  public void setCurrent(int id) {
    this.currentId = id;
  }
  
  public void setNextId(long nextId) {
    this.nextId = nextId;
  }

  public void setPage(int page) {
    this.page = page;
  }

  public void setPages(int pages) {
    this.pages = pages;
  }

  public void setPreviousId(long previousId) {
    this.previousId = previousId;
  }
}
