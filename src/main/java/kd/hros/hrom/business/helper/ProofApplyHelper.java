/*
 * Form-side helpers for a proof application: they set the bill type from the parent view's custom
 * parameters, choose a default proof type for that bill type, and use the employee's
 * administrative organisation to match proof templates and receiving locations. They also track
 * attachment UIDs in the page cache and clear the attachment panel on the client. The methods
 * share state only through model fields "billtype", "prooftype" and "employee" and the page-cache
 * key "staleAttachmentUids". fillBillTypeFromParent must run before autoFillProofType, and both
 * "prooftype" and "employee" must be set before template matching returns a list.
 */
package kd.hros.hrom.business.helper;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 开证申请辅助类：填充单据类型、证明类型，匹配证明模板及收件地址，处理附件面板
 */
public final class ProofApplyHelper {

    /**
     * This logger records info and warning traces for each fill step, including lookups that find
     * nothing.
     */
    private static final Log LOG = LogFactory.getLog(ProofApplyHelper.class);

    /** 自定义参数：单据类型编码 */
    private static final String PARAM_BILL_TYPE = "billtype";

    /** 自定义参数：单据类型ID */
    private static final String PARAM_BILL_TYPE_ID = "billtypeid";

    /** 是否系统预置 */
    private static final String ISSYSPRESET = "issyspreset";

    private ProofApplyHelper() {
    }

    public static void fillBillTypeFromParent(IDataModel model, IFormView parentView) {
        // With no parent view, no parameters can be read and the model is left unchanged.
        if (parentView == null) {
            return;
        }

        // 优先按billtypeid查询
        Object billTypeIdObj = parentView.getFormShowParameter().getCustomParam(PARAM_BILL_TYPE_ID);
        if (billTypeIdObj != null && StringUtils.isNotBlank(billTypeIdObj.toString())) {
            // Long.parseLong is not guarded, so a non-numeric parameter such as "abc" throws
            // NumberFormatException out of this method before the number-based fallback is tried.
            long billTypeId = Long.parseLong(billTypeIdObj.toString());
            DynamicObject billType = ProofApplyDBServiceHelper.getBillTypeById(billTypeId);
            if (billType != null) {
                model.setValue(PARAM_BILL_TYPE, billType);
                LOG.info("ProofApplyHelper fillBillTypeFromParent: set billtype by id={}", billTypeId);
                // Returning here keeps the number lookup from overwriting a bill type already
                // found by id; an id that finds nothing falls through to the number lookup below.
                return;
            }
            LOG.warn("ProofApplyHelper fillBillTypeFromParent: billType not found by id={}", billTypeId);
        }

        // 按ID未取到时按编码查询
        Object billTypeNumberObj = parentView.getFormShowParameter().getCustomParam(PARAM_BILL_TYPE);
        if (billTypeNumberObj == null) {
            return;
        }
        String billTypeNumber = billTypeNumberObj.toString();
        if (StringUtils.isBlank(billTypeNumber)) {
            return;
        }

        DynamicObject billType = ProofApplyDBServiceHelper.getBillTypeByNumber(billTypeNumber);
        if (billType == null) {
            LOG.warn("ProofApplyHelper fillBillTypeFromParent: billType not found by number={}",
                    billTypeNumber);
            return;
        }
        model.setValue(PARAM_BILL_TYPE, billType);
        LOG.info("ProofApplyHelper fillBillTypeFromParent: set billtype by number={}",
                billTypeNumber);
    }

    public static void autoFillProofType(IDataModel model, Runnable afterFill) {
        // This reads the value set by fillBillTypeFromParent; when no bill type is set, the proof
        // type is left untouched and afterFill is not run.
        DynamicObject billType = (DynamicObject) model.getValue(PARAM_BILL_TYPE);
        if (billType == null) {
            return;
        }

        DynamicObject[] proofTypes = ProofApplyDBServiceHelper
                .getProofTypesByBillTypeId((Long) billType.getPkValue());
        if (proofTypes == null || proofTypes.length == 0) {
            LOG.info("ProofApplyHelper autoFillProofType: no proofType found for billtypeId={}",
                    billType.getPkValue());
            return;
        }

        // 优先级：系统预置优先，其次按ID最小
        DynamicObject matched = Arrays.stream(proofTypes)
            .sorted(Comparator
                .comparingInt((DynamicObject pt) -> pt.getBoolean(ISSYSPRESET) ? 0 : 1)
                .thenComparingLong(pt -> pt.getLong("id")))
            .findFirst().orElse(null);

        if (matched == null) {
            return;
        }

        model.setValue("prooftype", matched);

        // 填充后回调
        if(afterFill != null){
            afterFill.run();
        }

        LOG.info("ProofApplyHelper autoFillProofType: set prooftype id={}", matched.getPkValue());
    }

    /**
     * 获取员工的行政组织
     */
    public static long getAdminOrgId(IDataModel model) {
        DynamicObject employee = (DynamicObject) model.getValue("employee");
        // The employee may be null if the field is empty; the resulting id, including the 0 that
        // callers treat as no organisation, comes from the service.
        return ProofApplyDBServiceHelper.getAdminOrgId(employee);
    }

    /**
     * 匹配证明要求模板
     */
    public static List<DynamicObject> matchProofTemplate(IDataModel model) {
        // 证明类型
        DynamicObject proofType = (DynamicObject) model.getValue("prooftype");
        if (proofType == null) {
            // Callers get null rather than an empty list when a proof type or an organisation is
            // missing, so they must check for null.
            return null;
        }

        // 员工的行政组织
        long adminOrgId = getAdminOrgId(model);
        // An organisation id of 0 is treated as no organisation, so no query is made.
        if (adminOrgId == 0L) {
            return null;
        }

        return ProofApplyDBServiceHelper.matchProofTemplate((Long) proofType.getPkValue(), adminOrgId);
    }

    /**
     * 匹配收件地址及收件人
     */
    public static List<DynamicObject> matchReceiveLoc(IDataModel model) {
        // 员工的行政组织
        long adminOrgId = getAdminOrgId(model);
        if (adminOrgId == 0L) {
            return null;
        }
        return ProofApplyDBServiceHelper.matchReceiveLoc(adminOrgId);
    }

    /**
     * 将当前附件面板中的UID追加到页面缓存中的累积列表。
     */
    public static void accumulateStaleUids(IFormView view) {
        Set<String> staleUids = new HashSet<>();
        String existingStaleStr = view.getPageCache().get("staleAttachmentUids");
        if (existingStaleStr != null && !existingStaleStr.isEmpty()) {
            // The cache keeps UIDs as one comma-joined string; splitting it restores the set, for
            // example "a,b" becomes {a, b}.
            staleUids.addAll(Arrays.asList(existingStaleStr.split(",")));
        }

        AttachmentPanel attPanel = (AttachmentPanel) view.getControl("attachmentpanel");
        if (attPanel != null) {
            List<Map<String, Object>> currentData = attPanel.getAttachmentData();
            if (currentData != null) {
                for (Map<String, Object> att : currentData) {
                    Object uid = att.get("uid");
                    if (uid != null) {
                        // The HashSet drops duplicates: cached "a,b" plus panel UIDs b and c gives
                        // a,b,c, in HashSet order rather than insertion order.
                        staleUids.add(uid.toString());
                    }
                }
            }
        }
        // An empty set is stored as "" rather than removed, which the emptiness check above reads
        // as nothing accumulated.
        view.getPageCache().put("staleAttachmentUids",
                staleUids.isEmpty() ? "" : String.join(",", staleUids));
    }

    /**
     * 保存前清空附件控件在客户端的值。
     */
    public static void clearAttachmentPanelBeforeSave(IFormView view) {
        IClientViewProxy proxy = (IClientViewProxy) view.getService(IClientViewProxy.class);
        // Only the client-side "v" property is replaced with an empty list; the UIDs already
        // accumulated in the page cache are not affected.
        proxy.setFieldProperty("attachmentpanel", "v", Collections.emptyList());
        LOG.info("ProofApplyHelper clearAttachmentPanelBeforeSave: attachmentpanel value cleared before save");
    }
}
