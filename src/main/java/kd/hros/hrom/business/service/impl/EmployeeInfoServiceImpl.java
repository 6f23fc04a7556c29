/*
 * Reads employee data for the proof services through HRBaseServiceHelper queries on the HR person
 * entities. getCurrentEmployee asks HRPIEmployeeServiceHelper for the employee ID of a user and
 * then reloads the full record. The contract-company lookups load every contract type in the
 * LD_GROUP_ID group, then load contract records for the assignments. They keep, per assignment,
 * the newest effective contract (status "1") or else the newest contract of any status. The
 * contact and address lookups filter by employee ID; the batch forms keep the first row seen per
 * employee. No state is held between calls.
 */
package kd.hros.hrom.business.service.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hros.hrom.business.service.IEmployeeInfoService;
import kd.sdk.hr.hrpi.business.helper.HRPIEmployeeServiceHelper;

/**
 * 员工信息查询服务接口实现
 *
 */
public class EmployeeInfoServiceImpl implements IEmployeeInfoService {

    /** 实体名称常量 */
    private static final String HRPI_EMPLOYEE = "hrpi_employee";
    private static final String HRPI_EMPPOSORGREL = "hrpi_empposorgrel";
    private static final String HRPI_CONTRACTINFO = "hrpi_contractinfo";
    private static final String HBSS_CONTRACTTYPES = "hbss_contracttypes";
    private static final String HRPI_PERCONTACT = "hrpi_percontact";
    private static final String HRPI_PERADDRESS = "hrpi_peraddress";
    private static final String HBSS_ADDRESSTYPE = "hbss_addresstype";

    /** 字段名称常量 */
    private static final String ID = "id";
    private static final String NUMBER = "number";
    private static final String EMPLOYEE = "employee";
    private static final String ISPRIMARY = "isprimary";
    private static final String ASSIGNMENT_ID = "assignment.id";
    private static final String ASSIGNMENT = "assignment";
    private static final String CONTRACTTYPE_ID = "contracttype.id";
    private static final String GROUP_ID = "group.id";
    private static final String ISSEQLATESTRECORD = "isseqlatestrecord";
    private static final String ISDELETED = "isdeleted";
    private static final String CONTRACTSTATUS = "contractstatus";
    private static final String STARTDATE = "startdate";
    private static final String SIGNCOMPANY = "signcompany";

    /** 地址类型编码常量 */
    private static final String ADDRESS_TYPE_NUMBER_HOME = "1030_S"; // 现居住地址

    /** 集团员工合同ID */
    private static final long LD_GROUP_ID = 1366793061547512832L;

    @Override
    public DynamicObject getCurrentEmployee(long userId) {
        try {
            // 1. 构建请求参数
            List<Long> userIds = new ArrayList<>(10);
            userIds.add(userId);
            String nowdate = "1";

            // 2. 调用HRPI接口查询员工ID
            Map<String, Object> userMap = HRPIEmployeeServiceHelper.queryEmployeeByUserIds(userIds, null, nowdate);

            // 3. 解析返回结果
            if (userMap == null || userMap.isEmpty()) {
                return null;
            }

            // 4. 提取数据部分（处理嵌套结构）
            Object dataObj = userMap.get("data");
            // The payload is expected under "data" as a map; any other shape is treated as no
            // employee rather than as an error.
            if (!(dataObj instanceof Map)) {
                return null;
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> data = (Map<String, Object>) dataObj;

            // 5. 正确解析员工ID
            Object employeeIdObj = data.get("employee");
            if (employeeIdObj == null) {
                return null;
            }

            Long id;
            // The ID may arrive as a number or a numeric string. A non-numeric string throws
            // NumberFormatException, which the catch below turns into null.
            if (employeeIdObj instanceof Number) {
                id = ((Number) employeeIdObj).longValue();
            } else if (employeeIdObj instanceof String) {
                id = Long.parseLong((String) employeeIdObj);
            } else {
                return null;
            }

            // 6. 通过HRBaseServiceHelper查询完整信息
            HRBaseServiceHelper employeeServiceHelper = new HRBaseServiceHelper(HRPI_EMPLOYEE);
            // Reloads by primary key so the caller gets the full employee object rather than the
            // bare ID from the helper's map.
            return employeeServiceHelper.loadDynamicObject(new QFilter[] { new QFilter(ID, "=", id) });
        } catch (Exception e) {
            // Any failure in the lookup or in parsing becomes null, so callers cannot tell an
            // error apart from a missing employee.
            return null;
        }
    }

    /**
     * Keeps only relation rows that are primary, latest in sequence and not deleted, for the given
     * assignments. The filters do not force exactly one row per assignment.
     */
    @Override
    public DynamicObject[] queryByAssignmentIds(Collection<Long> assignmentIds) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(HRPI_EMPPOSORGREL);
        QFilter assignmentFilter = new QFilter(ASSIGNMENT_ID, "in", assignmentIds);
        QFilter isPrimaryFilter = new QFilter(ISPRIMARY, "=", "1");
        QFilter isSeqLatestRecordFilter = new QFilter(ISSEQLATESTRECORD, "=", "1");
        QFilter isDeletedFilter = new QFilter(ISDELETED, "=", false);
        return helper.loadDynamicObjectArray(new QFilter[] { assignmentFilter, isPrimaryFilter, isSeqLatestRecordFilter, isDeletedFilter });
    }

    @Override
    public DynamicObject getEmployeeSignCompany(DynamicObject employee) {
        // The employee must be non-null and carry assignment.id; the null checks below cover only
        // the query results.
        long assignmentId = employee.getLong(ASSIGNMENT_ID);

        // 1. 查询"集团员工合同"类型
        HRBaseServiceHelper contractTypeHelper = new HRBaseServiceHelper(HBSS_CONTRACTTYPES);
        DynamicObject[] contractType = contractTypeHelper.load(new QFilter[] { new QFilter(GROUP_ID, "in", LD_GROUP_ID) });

        // With no contract type in the group, no contract can qualify, so the contract query is
        // skipped.
        if (contractType == null || contractType.length == 0) {
            return null;
        }

        // 2. 收集合同类型ID列表
        List<Object> contractTypeIds = new ArrayList<>(contractType.length);
        for (DynamicObject ct : contractType) {
            contractTypeIds.add(ct.getPkValue());
        }

        // 3. 查询员工合同信息
        HRBaseServiceHelper contractInfoHelper = new HRBaseServiceHelper(HRPI_CONTRACTINFO);
        // Filters only by assignment and contract type. Status and start date are judged in memory
        // by selectContractByPriority.
        QFilter assignmentFilter = new QFilter(ASSIGNMENT, "=", assignmentId);
        QFilter contractTypeFilter = new QFilter(CONTRACTTYPE_ID, "in", contractTypeIds);
        DynamicObject[] contractInfos = contractInfoHelper.loadDynamicObjectArray(new QFilter[] { assignmentFilter, contractTypeFilter });

        DynamicObject targetContract = selectContractByPriority(contractInfos);
        // Returns the chosen contract's signcompany reference, not the contract itself.
        return targetContract != null ? targetContract.getDynamicObject(SIGNCOMPANY) : null;
    }

    /**
     * A single pass keeps two running maxima: the newest effective contract and the newest
     * contract overall. Example: effective contract A with an earlier start and non-effective
     * contract B with a later start leave A and B, and A is returned. Without A, B is returned.
     */
    @Override
    public DynamicObject selectContractByPriority(DynamicObject[] contractInfos) {
        if (contractInfos == null || contractInfos.length == 0) {
            return null;
        }

        DynamicObject effectiveContract = null;
        DynamicObject latestContract = null;
        Date effectiveMaxDate = null;
        Date overallMaxDate = null;

        for (DynamicObject contract : contractInfos) {
            Date startDate = contract.getDate(STARTDATE);
            // Undated contracts are ignored even when effective; if every contract lacks a start
            // date, the result is null.
            if (startDate == null) {
                continue;
            }

            // 优先查找"生效中"的合同
            String status = contract.getString(CONTRACTSTATUS);
            if ("1".equals(status)) {
                // after is strict, so among equal start dates the earlier element in the array
                // wins.
                if (effectiveMaxDate == null || startDate.after(effectiveMaxDate)) {
                    effectiveMaxDate = startDate;
                    effectiveContract = contract;
                }
            }

            // 同时记录所有合同中最新的
            if (overallMaxDate == null || startDate.after(overallMaxDate)) {
                overallMaxDate = startDate;
                latestContract = contract;
            }
        }

        return effectiveContract != null ? effectiveContract : latestContract;
    }

    @Override
    public DynamicObject getPerContact(String selectFields, List<Long> employeeIdList) {
        // Only one row comes back even when several employee IDs are passed, and no order is set,
        // so which row is returned is not fixed here.
        QFilter qFilter = new QFilter("employee.id", "in", employeeIdList);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(HRPI_PERCONTACT);
        return serviceHelper.queryOriginalOne(selectFields, new QFilter[] { qFilter });
    }

    @Override
    public DynamicObject getPerAddress(String selectFields, List<Long> employeeIdList) {
        // 查询地址类型为"现住址"
        HRBaseServiceHelper addressTypeHelper = new HRBaseServiceHelper(HBSS_ADDRESSTYPE);
        // The address type is looked up by number on every call, and its ID then narrows the
        // address query; a missing configuration returns null, as no address was found.
        DynamicObject addressType = addressTypeHelper.loadOne(ID, new QFilter(NUMBER, "=", ADDRESS_TYPE_NUMBER_HOME));
        if (addressType == null) {
            return null;
        }

        QFilter qFilter = new QFilter("employee.id", "in", employeeIdList)
                .and(new QFilter("addresstype", "=", addressType.getLong(ID)));
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(HRPI_PERADDRESS);
        return serviceHelper.queryOriginalOne(selectFields, new QFilter[] { qFilter });
    }

    @Override
    public boolean isInternEmployee(Long employeeId) {
        // Reads only the current labor-relation record; any missing link in the chain record →
        // laborreltype → laborreltypecls yields false.
        DynamicObject empEntrel = new HRBaseServiceHelper("hrpi_empentrel").loadDynamicObject(
                new QFilter[] { new QFilter("employee.id", "=", employeeId),
                new QFilter("iscurrentdata", "=", Boolean.TRUE) });
        if (empEntrel == null) {
            return false;
        }
        DynamicObject laborreltype = empEntrel.getDynamicObject("laborreltype");
        if (laborreltype == null) {
            return false;
        }
        DynamicObject laborreltypecls = laborreltype.getDynamicObject("laborreltypecls");
        // True only when the class ID equals 1020.
        return laborreltypecls != null && 1020L == laborreltypecls.getLong(ID);
    }

    @Override
    public Map<Long, DynamicObject> batchGetEmployeeSignCompany(Collection<Long> assignmentIds) {
        if (assignmentIds == null || assignmentIds.isEmpty()) {
            // Collections.emptyMap is immutable, so callers must not add to this result.
            return Collections.emptyMap();
        }

        // 一次性查询所有集团员工合同类型
        HRBaseServiceHelper contractTypeHelper = new HRBaseServiceHelper(HBSS_CONTRACTTYPES);
        // Contract types are loaded once for the whole batch instead of once per assignment.
        DynamicObject[] contractTypes = contractTypeHelper.load(
                new QFilter[]{new QFilter(GROUP_ID, "in", LD_GROUP_ID)});
        List<Object> contractTypeIds = new ArrayList<>(contractTypes.length);
        for (DynamicObject ct : contractTypes) {
            contractTypeIds.add(ct.getPkValue());
        }

        if (contractTypeIds.isEmpty()) {
            return Collections.emptyMap();
        }

        // 批量查询员工合同信息（一次性查询所有数据）
        HRBaseServiceHelper contractInfoHelper = new HRBaseServiceHelper(HRPI_CONTRACTINFO);
        // One query covers all assignments; grouping by assignment happens in memory below.
        DynamicObject[] contractInfos = contractInfoHelper.loadDynamicObjectArray(new QFilter[]{
                new QFilter(ASSIGNMENT, "in", assignmentIds),
                new QFilter(CONTRACTTYPE_ID, "in", contractTypeIds)});

        // 所有合同在内存中按assignmentId分组，只遍历一次
        // HashMap初始容量按负载因子0.75计算
        int capacity = (int) (assignmentIds.size() / 0.75f) + 1;
        // Sized so all assignments fit without rehashing; for example, 3 IDs give (int)(3 / 0.75)
        // + 1 = 5.
        Map<Long, DynamicObject> effectiveContractMap = new HashMap<>(capacity);
        Map<Long, Date> effectiveMaxDateMap = new HashMap<>(capacity);
        Map<Long, DynamicObject> latestContractMap = new HashMap<>(capacity);
        Map<Long, Date> overallMaxDateMap = new HashMap<>(capacity);

        // 在内存中找出每个assignmentId的优先级最高的合同
        for (DynamicObject contract : contractInfos) {
            // A contract without an assignment reference cannot be grouped, so it is skipped.
            DynamicObject assignmentObj = contract.getDynamicObject(ASSIGNMENT);
            if (assignmentObj == null) continue;

            long assignmentId = assignmentObj.getLong(ID);
            Date startDate = contract.getDate(STARTDATE);
            if (startDate == null) continue;

            // 优先记录"生效中"的合同
            String status = contract.getString(CONTRACTSTATUS);
            // Applies the selectContractByPriority rule per assignment with parallel maps.
            // Effective contracts compete only among themselves, while every dated contract
            // competes for latest.
            if ("1".equals(status)) {
                Date effectiveMax = effectiveMaxDateMap.get(assignmentId);
                if (effectiveMax == null || startDate.after(effectiveMax)) {
                    effectiveMaxDateMap.put(assignmentId, startDate);
                    effectiveContractMap.put(assignmentId, contract);
                }
            }

            // 同时记录所有合同中最新的
            Date overallMax = overallMaxDateMap.get(assignmentId);
            if (overallMax == null || startDate.after(overallMax)) {
                overallMaxDateMap.put(assignmentId, startDate);
                latestContractMap.put(assignmentId, contract);
            }
        }

        // 收集最终结果
        // 直接遍历latestContractMap，避免遍历null值
        Map<Long, DynamicObject> result = new HashMap<>(capacity);
        // Every dated contract lands in latestContractMap, so its keys cover all candidates.
        // Assignments with no dated contract are absent from the result rather than mapped to
        // null.
        for (Long aid : latestContractMap.keySet()) {
            DynamicObject effectiveContract = effectiveContractMap.get(aid);
            DynamicObject targetContract = effectiveContract != null ? effectiveContract :
                    latestContractMap.get(aid);
            // The value is the signcompany reference of the chosen contract, keyed by assignment
            // ID.
            result.put(aid, targetContract.getDynamicObject(SIGNCOMPANY));
        }

        return result;
    }

    @Override
    public Map<Long, DynamicObject> batchGetPerContact(String selectFields, List<Long> employeeIdList) {
        if (employeeIdList == null || employeeIdList.isEmpty()) {
            return Collections.emptyMap();
        }

        QFilter qFilter = new QFilter("employee.id", "in", employeeIdList);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(HRPI_PERCONTACT);

        // 查询字段需包含员工ID，用于按员工分组
        String queryFields = selectFields.contains(EMPLOYEE) ? selectFields : selectFields + ",employee.id";

        // employee.id is appended only when selectFields does not already contain the text
        // employee, because the grouping below reads the employee reference.
        DynamicObject[] results = serviceHelper.query(queryFields, new QFilter[] { qFilter });

        Map<Long, DynamicObject> map = new HashMap<>();
        for (DynamicObject result : results) {
            DynamicObject employeeObj = result.getDynamicObject(EMPLOYEE);
            // Only the first row per employee is kept. Later rows for the same employee are
            // dropped, and rows without an employee are skipped.
            if (employeeObj != null && !map.containsKey(employeeObj.getLong(ID))) {
                map.put(employeeObj.getLong(ID), result);
            }
        }

        return map;
    }

    @Override
    public Map<Long, DynamicObject> batchGetPerAddress(String selectFields, List<Long> employeeIdList) {
        if (employeeIdList == null || employeeIdList.isEmpty()) {
            return Collections.emptyMap();
        }

        // 查询地址类型为"现住址"
        HRBaseServiceHelper addressTypeHelper = new HRBaseServiceHelper(HBSS_ADDRESSTYPE);
        // The address type is resolved before the address query; a missing configuration stops
        // here with an empty map.
        DynamicObject addressType = addressTypeHelper.loadOne(ID, new QFilter(NUMBER, "=", ADDRESS_TYPE_NUMBER_HOME));

        if (addressType == null) {
            // 未找到地址类型配置，返回空Map
            return Collections.emptyMap();
        }

        QFilter qFilter = new QFilter("employee.id", "in", employeeIdList)
                .and(new QFilter("addresstype", "=", addressType.getLong(ID)));
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(HRPI_PERADDRESS);

        // 查询字段需包含员工ID，用于按员工分组
        String queryFields = selectFields.contains(EMPLOYEE) ? selectFields : selectFields + ",employee.id";

        // Grouping below matches batchGetPerContact: the first row per employee wins.
        DynamicObject[] results = serviceHelper.query(queryFields, new QFilter[] { qFilter });

        Map<Long, DynamicObject> map = new HashMap<>();
        for (DynamicObject result : results) {
            DynamicObject employeeObj = result.getDynamicObject(EMPLOYEE);
            // Rows without an employee reference are skipped, and duplicates after the first are
            // ignored.
            if (employeeObj != null && !map.containsKey(employeeObj.getLong(ID))) {
                map.put(employeeObj.getLong(ID), result);
            }
        }

        return map;
    }
}
