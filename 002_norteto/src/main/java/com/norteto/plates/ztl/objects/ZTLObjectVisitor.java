/*
 * Offers one overload per visitable type, picked at compile time from the static type of this
 * inside each accept method, which gives double dispatch without casts. Adding a new ZTLObject
 * means adding its overload here; otherwise its accept binds to a supertype overload or fails to
 * compile. Every result is returned as Object, so callers cast to whatever their visitor produces.
 */
package com.norteto.plates.ztl.objects;

public interface ZTLObjectVisitor {
    Object visit(Category category);

    Object visit(CategoryRule categoryRule);

    Object visit(CategoryRuleList categoryRuleList);

    Object visit(CategoryGate categoryGate);

    Object visit(CategoryGateList categoryGateList);

    Object visit(CategoryList categoryList);

    Object visit(FineData fineData);

    Object visit(Permission permission);

    Object visit(ZTLCamera camera);

    Object visit(HistoryEventList historyEventList);

    Object visit(ZTLMachine machine);

    Object visit(ZTLMachineList machineList);

    Object visit(ZTLMessage message);

    Object visit(ZTLPlate plate);

    Object visit(ZTLPlateDetail plateDetail);

    Object visit(ZTLObjectList objectList);

    Object visit(ZTLParameters parameters);

    Object visit(HistoryEvent historyEvent);

    Object visit(ZTLUser user);

    Object visit(ZTLGroup group);

    Object visit(ZTLUserList userList);

    Object visit(ZTLGroupList groupList);

    Object visit(ZTLUserActivity userActivity);

    Object visit(ZTLUserActivityList userActivityList);

    Object visit(PermissionList permissionList);

    Object visit(ZTLPlateList plateList);

    Object visit(LogEvent logEvent);

    Object visit(ZTLProperties properties);
    
    Object visit(Veichle veichle);

    Object visit(VeichleList veichleList);

    Object visit(ZTLLicense license);

    <T> Object visit(ZTLGraphSet<T> graphSet);

    Object visit(ZTLCapabilities capabilities);
 
}
