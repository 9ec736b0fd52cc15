/*
 * An immutable record of one user action: id, timestamp, username and activity text. The
 * serializer writes it as an activity element, formats tstamp with its date-time format and puts
 * the text under the description attribute.
 */
package com.norteto.plates.ztl.objects;

public class ZTLUserActivity implements ZTLObject {
    private final String activity;
    private final long id;
    private final long tstamp;
    private final String username;

    public ZTLUserActivity(long id, long tstamp, String username, String activity) {
        this.id = id;
        this.tstamp = tstamp;
        this.username = username;
        this.activity = activity;
    }

    @Override
    public Object accept(ZTLObjectVisitor visitor) {
        return visitor.visit(this);
    }

    public String getActivity() {
        return activity;
    }

    public long getId() {
        return id;
    }

    public long getTstamp() {
        return tstamp;
    }

    public String getUsername() {
        return username;
    }
}
