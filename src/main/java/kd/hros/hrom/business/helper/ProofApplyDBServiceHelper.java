/*
 * A static facade that forwards each call unchanged to the singleton from IEmployeeInfoService,
 * IProofTemplateService or IProofApplyService, or to BusinessDataServiceHelper for generic loads.
 * It holds no state of its own, so results, nulls and exceptions are whatever the target service
 * returns or throws. Form code such as ProofApplyHelper calls only this class, so the service
 * wiring can change here without touching callers. The batch methods near the end return maps
 * keyed by Long, so one call can resolve many assignments, employees or organisations at once.
 */
package kd.hros.hrom.business.helper;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hros.hrom.business.service.IEmployeeInfoService;
import kd.hros.hrom.business.service.IProofApplyService;
import kd.hros.hrom.business.service.IProofTemplateService;

/**
 * 代理类
 * 提供统一访问点，内部委托给对应的服务实现
 */
public class ProofApplyDBServiceHelper {

    /**
     * Every member is static, so the private constructor stops callers from creating instances.
     */
    private ProofApplyDBServiceHelper() {}

    // ==================== 代理IEmployeeInfoService的方法 ====================

    public static DynamicObject getCurrentEmployee(long userId) {
        // getInstance() is called on every invocation rather than cached in a field, so each call
        // uses whichever instance the service returns at that moment.
        return IEmployeeInfoService.getInstance().getCurrentEmployee(userId);
    }

    public static DynamicObject[] queryByAssignmentIds(Collection<Long> assignmentIds) {
        return IEmployeeInfoService.getInstance().queryByAssignmentIds(assignmentIds);
    }

    public static DynamicObject getEmployeeSignCompany(DynamicObject employee) {
        return IEmployeeInfoService.getInstance().getEmployeeSignCompany(employee);
    }

    public static DynamicObject getPerContact(String selectFields, List<Long> employeeIdList) {
        return IEmployeeInfoService.getInstance().getPerContact(selectFields, employeeIdList);
    }

    public static DynamicObject getPerAddress(String selectFields, List<Long> employeeIdList) {
        return IEmployeeInfoService.getInstance().getPerAddress(selectFields, employeeIdList);
    }

    public static boolean isInternEmployee(Long employeeId) {
        return IEmployeeInfoService.getInstance().isInternEmployee(employeeId);
    }

    // ==================== 代理IProofTemplateService的方法 ====================

    public static DynamicObject getProofTemplatePlan(long ptId, String field) {
        return IProofTemplateService.getInstance().getProofTemplatePlan(ptId, field);
    }

    public static DynamicObject[] queryTemplatesByProofType(Long proofTypeId) {
        return IProofTemplateService.getInstance().queryTemplatesByProofType(proofTypeId);
    }

    public static long getAdminOrgId(DynamicObject employee) {
        return IProofTemplateService.getInstance().getAdminOrgId(employee);
    }

    /**
     * The returned Map<Long, Long> has the same type as the parentMap parameter of
     * isTemplateOrgMatched and isDescendantOrSelf below, so one map built here can be passed to
     * both.
     */
    public static Map<Long, Long> buildParentMap(DynamicObject[] dynamicObjects, Set<Long> globalMatchIds) {
        return IProofTemplateService.getInstance().buildParentMap(dynamicObjects, globalMatchIds);
    }

    public static boolean isTemplateOrgMatched(DynamicObjectCollection entryList, long adminOrgId, Map<Long, Long> parentMap) {
        return IProofTemplateService.getInstance().isTemplateOrgMatched(entryList, adminOrgId, parentMap);
    }

    /**
     * The ancestry check is not computed here; the rule for walking parentMap from targetId up to
     * rootId is left to the template service.
     */
    public static boolean isDescendantOrSelf(long targetId, long rootId, Map<Long, Long> parentMap) {
        return IProofTemplateService.getInstance().isDescendantOrSelf(targetId, rootId, parentMap);
    }

    /**
     * Object-to-long conversion is delegated too, so callers of this helper and the template
     * service share the same conversion rule.
     */
    public static long toLong(Object value) {
        return IProofTemplateService.getInstance().toLong(value);
    }

    public static List<DynamicObject> matchProofTemplate(Long proofTypeId, long adminOrgId) {
        return IProofTemplateService.getInstance().matchProofTemplate(proofTypeId, adminOrgId);
    }

    public static List<DynamicObject> matchReceiveLoc(long adminOrgId) {
        return IProofTemplateService.getInstance().matchReceiveLoc(adminOrgId);
    }

    public static Set<Long> getMatchedProofTypeIds(long adminOrgId) {
        return IProofTemplateService.getInstance().getMatchedProofTypeIds(adminOrgId);
    }

    // ==================== 通用查询及代理IProofApplyService的方法 ====================

    public static DynamicObject queryOne(String entityName, String field, QFilter[] qFilter) {
        // The entity name, field list and filters reach the platform loader unchanged; no default
        // filter is added here.
        return BusinessDataServiceHelper.loadSingle(entityName, field, qFilter);
    }

    public static DynamicObject[] query(String entityName, String field, QFilter[] qFilter) {
        return BusinessDataServiceHelper.load(entityName, field, qFilter);
    }

    /**
     * The lookup is by primary key through the platform cache, wrapping the single id condition
     * into the array form that loadFromCache expects.
     */
    public static DynamicObject loadFromCacheOne(String entityName, Object id) {
        Map<Object, DynamicObject> bills = BusinessDataServiceHelper
                .loadFromCache(entityName, new QFilter("id", "=", id).toArray());
        // Map.get matches with equals on the caller's own id object, so its type must match the
        // stored key: a Long 5L and an Integer 5 are not equal, and a mismatch or an absent record
        // yields null.
        return bills.get(id);
    }

    /**
     * The result is returned boxed, exactly as the service supplies it, and is not converted to a
     * primitive here.
     */
    public static Boolean queryRecordInfo(String entityName, String pkValue) {
        return IProofApplyService.getInstance().queryRecordInfo(entityName, pkValue);
    }

    public static DynamicObject getUserByEmpNumber(String empNumber) {
        return IProofApplyService.getInstance().getUserByEmpNumber(empNumber);
    }

    public static DynamicObject getBillTypeById(long id) {
        return IProofApplyService.getInstance().getBillTypeById(id);
    }

    /**
     * Writes go straight to the service: this helper opens no transaction and does no validation
     * of its own.
     */
    public static void insert(String entityName, Map<String, Object> data) {
        IProofApplyService.getInstance().insert(entityName, data);
    }

    public static void insertBatch(String entityName, List<Map<String, Object>> data) {
        IProofApplyService.getInstance().insertBatch(entityName, data);
    }

    /**
     * The outer Long key and the inner map of field name to value are passed through as built by
     * the caller; billName picks the target entity.
     */
    public static void batchUpdateBillField(Map<Long, Map<String, Object>> updateBill, String billName) {
        IProofApplyService.getInstance().batchUpdateBillField(updateBill, billName);
    }

    public static void saveBill(String entityName, DynamicObject bill) {
        IProofApplyService.getInstance().saveBill(entityName, bill);
    }

    public static DynamicObject getEmployeeById(Object employeeId) {
        return IProofApplyService.getInstance().getEmployeeById(employeeId);
    }

    public static DynamicObject getBillTypeByNumber(String number) {
        return IProofApplyService.getInstance().getBillTypeByNumber(number);
    }

    public static DynamicObject[] getProofTypesByBillTypeId(Long billTypeId) {
        return IProofApplyService.getInstance().getProofTypesByBillTypeId(billTypeId);
    }

    // ==================== 批量查询方法代理 ====================

    public static Map<Long, DynamicObject> batchGetEmployeeSignCompany(Collection<Long> assignmentIds) {
        // These batch forms mirror the single-record lookups above (getEmployeeSignCompany,
        // getPerContact, getPerAddress, matchReceiveLoc) but return maps keyed by the requested
        // Long ids.
        return IEmployeeInfoService.getInstance().batchGetEmployeeSignCompany(assignmentIds);
    }

    public static Map<Long, DynamicObject> batchGetPerContact(String selectFields, List<Long> employeeIdList) {
        return IEmployeeInfoService.getInstance().batchGetPerContact(selectFields, employeeIdList);
    }

    public static Map<Long, DynamicObject> batchGetPerAddress(String selectFields, List<Long> employeeIdList) {
        return IEmployeeInfoService.getInstance().batchGetPerAddress(selectFields, employeeIdList);
    }

    public static Map<Long, List<DynamicObject>> batchMatchReceiveLoc(Collection<Long> adminOrgIds) {
        return IProofTemplateService.getInstance().batchMatchReceiveLoc(adminOrgIds);
    }
}
