/*
 * Declares the signing steps for proof service bills. toSign prepares a draft signature for a bill
 * and its contract company, and sign performs it singly or in batch. companySignNotify receives
 * the company-seal callback body and returns the reply text. queryByContractNo maps a contract
 * number back to its bill, and signFailNotifyHandler continues the bill after a failed signing.
 */
package kd.hros.hrom.business.service;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.model.econtract.SignRespParam;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hros.hrom.business.service.impl.ProofSignServiceImpl;

/**
 * 证明类服务拟签和签署服务接口
 * <p>
 * 提供证明类服务单的拟签和签署核心能力，供投递类、重印类等业务复用
 **/
public interface ProofSignService {

    /**
     * 获取单例实例
     *
     * @return ProofSignService 实例
     */
    static ProofSignService getInstance() {
        // Binds callers to ProofSignServiceImpl through InstanceGenUtil, so the interface is the
        // only type they depend on.
        return (ProofSignService) InstanceGenUtil.getSingletonInstance(ProofSignServiceImpl.class);
    }

    /**
     * 拟签合同
     *
     * @param proofSignBill 服务单单据对象
     * @param contractTemplate 证明配置方案，包含电子合同模板配置
     * @return 拟签返回对象
     */
    SignRespParam toSign(DynamicObject proofSignBill, DynamicObject contractTemplate);

    /**
     * 签署合同
     *
     * @param proofSignBill 服务单单据对象
     * @param contractTemplate 证明配置方案，包含电子合同模板配置
     * @param autoSign 是否自动签署
     * @return 签署返回对象
     */
    SignRespParam sign(DynamicObject proofSignBill, DynamicObject contractTemplate, Boolean autoSign);

    /**
     * 印章公司签署回调方法，供 openapi 接口调用
     *
     * @param notifyContent 公司签署回调请求体
     * @return OpenAPI签署回调的返回结果
     */
    String companySignNotify(final String notifyContent);

    /**
     * 根据合同编码获取服务单数据对象
     *
     * @param contractNo 合同编码
     * @return 服务单对象
     */
    DynamicObject queryByContractNo(String contractNo);

    /**
     * 签署失败后续流程处理
     *
     * @param proofBill 服务单据对象
     * @param signMap 签署结果
     */
     void signFailNotifyHandler(DynamicObject proofBill, Map<String, Object> signMap);

}
