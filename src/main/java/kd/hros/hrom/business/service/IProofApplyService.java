/*
 * Declares the generic data access used by the proof application flows. It covers single and batch
 * queries by entity name and filter, inserts built from field-name maps, and field-level batch
 * updates keyed by bill ID. It also looks up users, employees, bill types and the proof types
 * bound to a bill type. Callers pass entity names and field maps rather than typed models, so
 * every field name must exist on the target entity.
 */
package kd.hros.hrom.business.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hros.hrom.business.service.impl.ProofApplyServiceImpl;

/**
 * 申请证明核心业务流程服务接口
 * <p>
 * 提供申请证明发放、复印、代发的通用数据操作方法
 *
 */
public interface IProofApplyService {

    /**
     * 获取单例实例
     *
     * @return IProofApplyService 实例
     */
    static IProofApplyService getInstance() {
        // Binds callers to ProofApplyServiceImpl through InstanceGenUtil. Changing the
        // implementation means changing only this class reference.
        return (IProofApplyService) InstanceGenUtil.getSingletonInstance(ProofApplyServiceImpl.class);
    }

    /**
     * 查询单条数据
     *
     * @param entityName 实体名称
     * @param field 查询字段
     * @param qFilter 过滤条件
     * @return 单条数据
     */
    DynamicObject queryOne(String entityName, String field, QFilter[] qFilter);

    /**
     * 批量查询数据
     *
     * @param entityName 实体名称
     * @param field 查询字段
     * @param qFilter 过滤条件
     * @return 数据集合
     */
    DynamicObject[] query(String entityName, String field, QFilter[] qFilter);

    /**
     * 查询申请证明服务单是否已关联入职信息登记单
     *
     * @param entityName 实体名称
     * @param pkValue 申请证明服务单主键ID
     * @return true表示已关联，false表示未关联
     */
    Boolean queryRecordInfo(String entityName, String pkValue);

    /**
     * 根据用户标识获取用户
     *
     * @param empNumber 用户标识
     * @return 用户
     */
    DynamicObject getUserByEmpNumber(String empNumber);

    /**
     * 根据ID查询单据类型
     *
     * @param id 单据类型ID
     * @return 单据类型
     */
    DynamicObject getBillTypeById(long id);

    /**
     * 单据新增
     *
     * @param entityName 实体名称
     * @param data 数据
     */
    void insert(String entityName, Map<String, Object> data);

    /**
     * 批量新增
     *
     * @param entityName 实体名称
     * @param data 数据集合
     */
    void insertBatch(String entityName, List<Map<String, Object>> data);

    /**
     * 批量更新
     * @param updateBill 更新数据
     * @param billName 单据类型
     */
    void batchUpdateBillField(Map<Long, Map<String, Object>> updateBill, String billName);

    /**
     * 保存单据
     *
     * @param entityName 实体名称
     * @param bill 单据
     */
    void saveBill(String entityName, DynamicObject bill);

    /**
     * 根据员工ID查询员工信息
     *
     * @param employeeId 员工ID
     * @return 员工信息
     */
    DynamicObject getEmployeeById(Object employeeId);

    /**
     * 根据单据类型编码查询单据类型
     *
     * @param number 单据类型编码
     * @return 单据类型对象
     */
    DynamicObject getBillTypeByNumber(String number);

    /**
     * 根据单据类型ID查询证明类型列表
     *
     * @param billTypeId 单据类型ID
     * @return 证明类型数组
     */
    DynamicObject[] getProofTypesByBillTypeId(Long billTypeId);
}
