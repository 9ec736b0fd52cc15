/*
 * Plate with an id and number, plus a detail and permission list that stay null until set, so
 * hasDetail and hasPermissions tell whether they were loaded. Every field can be changed through a
 * setter.
 */
package com.norteto.plates.ztl.objects;

public class ZTLPlate implements ZTLObject {
    
    private String number;
    private int id;

    private ZTLPlateDetail detail;
    private PermissionList permissions;

    /**
     * ZTLDeserializer passes -1 as id when the element has none.
     */
    public ZTLPlate(int id, String number) {
        this.id = id;
        this.number = number;

        detail = null;
        permissions = null;
    }

    @Override
    public Object accept(ZTLObjectVisitor visitor) {
        return visitor.visit(this);
    }

    public ZTLPlateDetail getDetail() {
        return detail;
    }

    public int getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public PermissionList getPermissions() {
        return permissions;
    }

    public boolean hasDetail() {
        return detail != null;
    }

    public boolean hasPermissions() {
        return permissions != null;
    }

    public void setDetail(ZTLPlateDetail detail) {
        this.detail = detail;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPermissions(PermissionList permissions) {
        this.permissions = permissions;
    }

}
