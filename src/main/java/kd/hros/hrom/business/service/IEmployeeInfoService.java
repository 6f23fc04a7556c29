/*
 * Declares the employee lookups that the proof services use, and hands out one shared
 * implementation through getInstance. Most single lookups have a batch counterpart that returns a
 * map keyed by assignment ID or employee ID, so callers can resolve many people in one query.
 * getEmployeeSignCompany delegates to selectContractByPriority to reduce several contracts to one.
 * It expects an employee object that carries an assignment.id value. getCurrentEmployee turns a
 * login user ID into a full employee record.
 */
package kd.hros.hrom.business.service;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hros.hrom.business.service.impl.EmployeeInfoServiceImpl;

/**
 * 员工信息查询服务接口
 * <p>
 * 提供员工当前信息、合同主体、个人联系方式等查询能力
 *
 */
public interface IEmployeeInfoService {

    /**
     * 获取单例实例
     */
    static IEmployeeInfoService getInstance() {
        // Every call resolves to EmployeeInfoServiceImpl through InstanceGenUtil. Swapping the
        // implementation means changing only this class reference, not the callers.
        return (IEmployeeInfoService) InstanceGenUtil.getSingletonInstance(EmployeeInfoServiceImpl.class);
    }

    /**
     * 获取当前登录用户的员工信息
     *
     * @param userId 用户ID
     * @return 员工信息（包含员工ID等字段），找不到返回null
     */
    DynamicObject getCurrentEmployee(long userId);

    /**
     * 批量查询员工异动管理（hrpi_empposorgrel）
     *
     * @param assignmentIds 任职记录ID列表
     * @return 员工异动管理集合
     */
    DynamicObject[] queryByAssignmentIds(Collection<Long> assignmentIds);

    /**
     * 获取员工合同主体信息
     * <p>
     * 从员工信息中获取任职记录ID，查询"集团员工合同"（hbss_contracttypes.group=1366793061547512832），
     * 优先取"生效中"的合同主体，如果没有则取合同开始时间最新的合同主体
     *
     * @param employee 员工对象
     * @return 合同主体信息（包含name字段等），未找到返回null
     */
    DynamicObject getEmployeeSignCompany(DynamicObject employee);

    /**
     * 从合同信息列表中选择优先级最高的合同
     * <p>
     * 优先级选择逻辑：
     * 1. 优先选择"生效中"（contractstatus="1"）且有合同开始时间的合同，选择其中合同开始时间最新的
     * 2. 如果没有"生效中"的合同，选择所有合同中合同开始时间最新的合同
     *
     * @param contractInfos 合同信息数组
     * @return 选中的合同对象，如果数组为空或没有有效合同返回null
     */
    DynamicObject selectContractByPriority(DynamicObject[] contractInfos);

    /**
     * 获取个人联系信息
     *
     * @param selectFields 要查询的字段（多个字段用逗号分隔）
     * @param employeeIdList 员工ID列表
     * @return 个人联系信息对象，如果未找到返回null
     */
    DynamicObject getPerContact(String selectFields, List<Long> employeeIdList);

    /**
     * 获取员工住址信息（地址类型为"现住址"）
     *
     * @param selectFields 要查询的字段（多个字段用逗号分隔）
     * @param employeeIdList 员工ID列表
     * @return 住址信息对象，如果未找到返回null
     */
    DynamicObject getPerAddress(String selectFields, List<Long> employeeIdList);

    /**
     * 判断员工的劳动关系类型是否为实习生
     *
     * @param employeeId 员工ID
     * @return 如果劳动关系类型为实习生返回true，否则返回false
     */
    boolean isInternEmployee(Long employeeId);

    /**
     * 批量获取员工合同主体信息
     *
     * @param assignmentIds 任职记录ID集合
     * @return assignmentId到合同主体信息的Map映射，key为asignmentId，value为合同主体(BaseEntity)
     */
    Map<Long, DynamicObject> batchGetEmployeeSignCompany(Collection<Long> assignmentIds);

    /**
     * 批量获取个人联系信息
     *
     * @param selectFields 要查询的字段（多个字段用逗号分隔）
     * @param employeeIdList 员工ID列表
     * @return employeeId到个人联系信息的Map映射，key为employeeId，value为个人联系信息对象
     */
    Map<Long, DynamicObject> batchGetPerContact(String selectFields, List<Long> employeeIdList);

    /**
     * 批量获取员工住址信息（地址类型为"现住址"）
     *
     * @param selectFields 要查询的字段（多个字段用逗号分隔）
     * @param employeeIdList 员工ID列表
     * @return employeeId到住址信息的Map映射，key为employeeId，value为住址信息对象
     */
    Map<Long, DynamicObject> batchGetPerAddress(String selectFields, List<Long> employeeIdList);
}
