/*
 * Holds one plate's vehicle details (vehicle id, model, color, ref) and passes itself to
 * ZTLObjectVisitor.visit in accept. Every field is final except plateId, which setPlateId can
 * change after construction. The two shorter constructors both pass -1 as the record id to the
 * full constructor.
 */
package com.norteto.plates.ztl.objects;

public class ZTLPlateDetail implements ZTLObject {
    public final static String DEFAULT_VEICHLE_ID = "X";

    private final String color;
    private final int id;
    private final String model;
    private int plateId;
    private final String ref;
    private final String veichleId;

    /**
     * Builds a placeholder detail: id -1, vehicle id DEFAULT_VEICHLE_ID, and empty model, color
     * and ref.
     */
    public ZTLPlateDetail(int plateId) {
        this(-1, plateId, DEFAULT_VEICHLE_ID, "", "", "");
    }

    public ZTLPlateDetail(int plateId, String veichleId, String model, String color, String ref) {
        this(-1, plateId, veichleId, model, color, ref);
    }

    public ZTLPlateDetail(int id, int plateId, String veichleId, String model, String color, String ref) {
        this.id = id;
        this.plateId = plateId;
        this.veichleId = veichleId;
        this.model = model;
        this.color = color;
        this.ref = ref;
    }

    @Override
    public Object accept(ZTLObjectVisitor visitor) {
        return visitor.visit(this);
    }

    public String getColor() {
        return color;
    }

    public int getId() {
        return id;
    }

    public String getModel() {
        return model;
    }

    public int getPlateId() {
        return plateId;
    }

    public String getRef() {
        return ref;
    }

    public String getVeichleId() {
        return veichleId;
    }

    /**
     * plateId is the only field that can change after construction.
     */
    public void setPlateId(int plateId) {
        this.plateId = plateId;
    }
}
