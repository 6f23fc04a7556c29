/*
 * Declares how proof templates are matched to an employee's organization. A proof plan and its
 * templates are read per proof type. buildParentMap turns organizations into a child-to-parent
 * map, which isTemplateOrgMatched and isDescendantOrSelf walk to test a template's
 * authorized-organization entries against the employee's organization. matchProofTemplate,
 * getMatchedProofTypeIds and the receive-location methods combine these steps. They decide which
 * templates, proof types and receiving points apply to one organization or, in the batch form, to
 * many organizations keyed by ID.
 */
package kd.hros.hrom.business.service;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hros.hrom.business.service.impl.ProofTemplateServiceImpl;

/**
 * 证明模板匹配与机构判断服务接口
 * <p>
 * 提供证明模板的机构权限匹配、树形结构判断、接收点查询等能力
 *
 */
public interface IProofTemplateService {

    /**
     * 获取单例实例
     */
    static IProofTemplateService getInstance() {
        // Binds callers to ProofTemplateServiceImpl through InstanceGenUtil. Replacing the
        // implementation only requires changing this class reference.
        return (IProofTemplateService) InstanceGenUtil.getSingletonInstance(ProofTemplateServiceImpl.class);
    }

    /**
     * 获取证明规划
     *
     * @param proofTypeId 证明类型ID
     * @return 证明规划对象，未找到返回null
     */
    DynamicObject getProofTemplatePlan(long proofTypeId, String selectFields);

    /**
     * 获取证明模板列表数据
     *
     * @param proofTypeId 证明类型ID
     * @return 证明模板集合
     */
    DynamicObject[] queryTemplatesByProofType(Long proofTypeId);

    /**
     * 获取管理域组织ID
     *
     * @param employee 员工对象
     * @return 管理域组织ID，非叶子节点返回0
     */
    long getAdminOrgId(DynamicObject employee);

    /**
     * 构建组织父子关系Map
     *
     * @param dynamicObjects 带授权组织分录的单据列表
     * @param globalMatchIds 收集全局匹配（含下级的分录为根组织）的单据ID
     * @return 子组织ID -> 父组织ID映射
     */
    Map<Long, Long> buildParentMap(DynamicObject[] dynamicObjects, Set<Long> globalMatchIds);

    /**
     * 检查证明模板的授权组织范围是否与员工所属组织匹配
     * <p>
     * 有任何匹配即符合，员工所属组织为模板授权组织或其直接子级时返回 true
     *
     * @param templateOrgs 模板授权组织的 1:N 分录
     * @param employeeOrgId 员工所属组织 ID
     * @param parentMap 子组织ID -> 父组织ID的映射（用于判断直接子级）
     * @return 是否有任何匹配
     */
    boolean isTemplateOrgMatched(DynamicObjectCollection templateOrgs, long employeeOrgId,
            Map<Long, Long> parentMap);

    /**
     * 判断 orgId 是否等于 ancestorId，或者是 ancestorId 的后代
     *
     * @param orgId 待判断的组织 ID
     * @param ancestorId 祖先组织 ID
     * @param parentMap 子组织ID -> 父组织ID的映射
     * @return true 表示 orgId 是 ancestorId 的后代或本身，false 表示不是
     */
    boolean isDescendantOrSelf(long orgId, long ancestorId, Map<Long, Long> parentMap);

    /**
     * 安全转换为Long
     *
     * @param val 源对象
     * @return 转换后的Long值
     */
    long toLong(Object val);

    /**
     * 匹配符合条件的证明模板
     *
     * @param proofTypeId 证明类型ID
     * @param employeeOrgId 员工所属组织ID
     * @return 符合条件的模板列表
     */
    List<DynamicObject> matchProofTemplate(Long proofTypeId, long employeeOrgId);

    /**
     * 查询对员工所在组织有权限的证明类型 ID 列表
     * <p>
     * 判断逻辑与 matchProofTemplate 一致：
     * <ol>
     * <li>证明规划必须启用（enable = '1'）</li>
     * <li>至少存在一条启用（enable = '1'）的证明模板</li>
     * <li>至少一条启用模板的授权组织匹配 employeeOrgId
     *     （无授权组织分录则全局可用；有分录则需匹配组织本身或其直接子级）</li>
     * </ol>
     *
     * @param employeeOrgId 员工所属组织ID
     * @return 有权限的证明类型ID集合
     */
    Set<Long> getMatchedProofTypeIds(long employeeOrgId);

    /**
     * 从匹配的模板中提取证明接收地点
     *
     * @param employeeOrgId 员工所属组织ID
     * @return 接收地点列表
     */
    List<DynamicObject> matchReceiveLoc(long employeeOrgId);

    /**
     * 批量为多个组织匹配证明接收地点
     *
     * @param employeeOrgIds 员工所属组织ID集合
     * @return 每个组织对应的证明接收地点列表，key为组织ID，value为该组织下的证明接收地点列表
     */
    Map<Long, List<DynamicObject>> batchMatchReceiveLoc(Collection<Long> employeeOrgIds);
}
