/*
 * Runs electronic signing of proof application bills through the remote hrcs contract service,
 * which is called by name through HRMServiceHelper. Employee signing (toSign) and company signing
 * (sign) both build a SignReqParam from the bill and its template plan, attach exactly one file,
 * and call the service outside the caller's transaction. That file is either the first
 * user-uploaded attachment or a PDF printed from the plan's print template. A printed PDF is
 * uploaded to the attachment file service and bound to the "savesignedfile" panel so later calls
 * can reuse it. On the company-sign callback, companySignNotify finds the bill by its sign number,
 * fetches download links without printing again, downloads the first link and records it as a
 * "signedfile" attachment. signFailNotifyHandler only flags the bill and saves it.
 */
package kd.hros.hrom.business.service.impl;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.fileservice.extension.FileServiceExt;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.service.BosPrintServiceHelper;
import kd.bos.servicehelper.AttDto;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.util.FileNameUtils;
import kd.bos.util.HttpClientUtils;
import kd.bos.util.Pair;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.econtract.SignReqParam;
import kd.hr.hbp.common.model.econtract.SignRespParam;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hros.hrom.business.service.ProofSignService;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;

/**
 * Holds no state besides the static logger; every call reads what it needs from the bill, the
 * template plan and the current RequestContext.
 */
public class ProofSignServiceImpl implements ProofSignService {
    private static final Log LOG = LogFactory.getLog(ProofSignServiceImpl.class);
    private static final String HROM_PROOFAPPLY = "hrom_proofapply";
    private static final String UPLOAD = "upload";
    private static final String ID = "id";
    /**
     * A dotted path, so the legal entity is read through the bill's issuing-company reference as a
     * nested object.
     */
    private static final String LAWENTITY = "certificateissuecompany.lawentity";
    private static final String ATTACHMENTPANEL = "attachmentpanel";
    /**
     * The same sign number goes to signNew and is used by queryByContractNo to find the bill again
     * when the callback arrives, so it is what links a callback to its bill.
     */
    private static final String SIGNNUM = "signnum";
    private static final String ECONTEMPLATEID = "econtemplateid";
    private static final String PROOFTEMPLATE = "prooftemplate";
    private static final String PROOFTYPE_NAME = "prooftype.name";
    private static final String EMPLOYEE_NAME = "employee.name";
    /**
     * Panel for the final signed document downloaded after company signing, kept apart from the
     * unsigned PDF on SAVE_SIGNEDFILE.
     */
    private static final String SIGNEDFILE = "signedfile";
    // 存储生成的待签署PDF
    private static final String SAVE_SIGNEDFILE = "savesignedfile";
    
    /**
     * Employee signing always prints and uploads a fresh file (regenerateFile true) and never
     * auto-signs; the remote call runs under TX.notSupported so it stays outside any open
     * transaction.
     */
    @Override
    public SignRespParam toSign(DynamicObject signBill, DynamicObject contractTemplate) {
        LOG.info("Starting employee signature operation");
        SignReqParam signReqParam = buildSignReqParam(signBill, contractTemplate, false, true);
        
        LOG.info("toSign signReqParam: {}", signReqParam);
        // 调用hrcs的电子合同签署服务
        try (TXHandle txHandle = TX.notSupported()) {
            LOG.info("Preparing to call IHRCSEContractService.toSign service");
            SignRespParam signRespParam = (SignRespParam) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSEContractService", "toSign",
                    new Object[]{signReqParam});
            LOG.info("signRespParam: {}", signRespParam);
            return signRespParam;
        } catch (Exception exception) {
            // The exception is only logged and rethrown unchanged, so callers see the remote
            // service's own failure.
            LOG.info("Employee signature operation failed", exception);
            throw exception;
        }
    }

    /**
     * 公司签署
     * @param signBill 证明申请单
     * @param contractTemplate 证明配置方案，包含电子合同模板配置
     * @param autoSign 是否自动签署
     * @return 签署结果
     */
    @Override
    public SignRespParam sign(DynamicObject signBill, DynamicObject contractTemplate, Boolean autoSign) {
        // Company signing; unlike toSign, autoSign comes from the caller and the sign number must
        // already be stored on the bill.
        LOG.info("Starting enterprise signature operation");
        String contractNo = signBill.getString(SIGNNUM);
        // The request is built, and with regenerateFile true a PDF is printed, uploaded and bound,
        // before the sign number is checked. A bill with an empty signnum therefore still gets a
        // new savesignedfile attachment, and the method then returns null without calling the
        // service.
        SignReqParam signReqParam = buildSignReqParam(signBill, contractTemplate, autoSign, true);
        // 调用hrcs的电子合同签署服务
        try (TXHandle txHandle = TX.notSupported()) {
            LOG.info("Preparing to call IHRCSEContractService.signNew service, signature number: {}", contractNo);
            if (StringUtils.isEmpty(contractNo)) {
                return null;
            }
            // signNew takes the request together with the existing contract number rather than
            // starting a new contract.
            SignRespParam signRespParam = (SignRespParam) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSEContractService", "signNew",
                    new Object[]{signReqParam, contractNo});
            LOG.info("signRespParam: {}", signRespParam);
            return signRespParam;
        } catch (Exception exception) {
            LOG.info("Starting enterprise signature operation failed", exception);
            throw exception;
        }
    }
    
    /**
     * 封装一个签署参数阿对象
     */
    private SignReqParam buildSignReqParam(DynamicObject signBill, DynamicObject contractTemplate, boolean autosign, boolean regenerateFile) {
        // Only the id of contractTemplate is used for the plan lookup; the plan is reloaded from
        // hrom_prooftemplateplan so its electronic contract template reference is read from the
        // stored record.
        LOG.info("Starting to build signature request parameters");
        // 补发组织
        Long fiOrgId = getReOrgAdminOrgId(signBill);
        LOG.info("Retrieved organization ID: {}", fiOrgId);
        // 获取证明配置方案配置的电子合同模板
        // 使用 contractTemplate 参数中的 ID
        DynamicObject templatePlan = new HRBaseServiceHelper("hrom_prooftemplateplan").loadDynamicObject(
                new QFilter[]{new QFilter(ID, QCP.equals, contractTemplate.getLong(ID))});
        if (templatePlan == null) {
            LOG.warn("No electronic contract template configuration found, template ID: {}", contractTemplate.getLong(ID));
            // Returning here happens before addOneFile, so no printing or upload takes place when
            // the plan is missing.
            return null;
        }
        DynamicObject econtemplate = templatePlan.getDynamicObject(ECONTEMPLATEID);
        // The template's primary key is cast to Long, so that template must use a long key.
        Long econtemplateId = (Long) econtemplate.getPkValue();
        LOG.info("Electronic contract template ID: {}", econtemplateId);
        // 统一生成参数名为signReqParam对象
        SignReqParam signReqParam = new SignReqParam(fiOrgId, econtemplateId, null, autosign);
        // 发起人id,当前操作人id
        RequestContext rc = RequestContext.get();
        // With no request context the initiator id and name stay null instead of failing.
        Long userId = rc != null ? rc.getCurrUserId() : null;
        signReqParam.setNaturalId(userId);
        String userName = rc != null ? rc.getUserName() : null;
        signReqParam.setName(userName);
    
        // 应用编码
        signReqParam.setAppNum("hrom");
        // 所属云
        signReqParam.setCloud("hros");
        // 当前的证明申请单的id
        signReqParam.setBusinessId(signBill.getString(ID));
        // 设置法人实体id
        DynamicObject lawentity = signBill.getDynamicObject(LAWENTITY);
        // The legal entity is optional for the request; its id is set only when the bill
        // references one.
        if (lawentity != null) {
            long lawentityId = (Long) lawentity.getPkValue();
            signReqParam.setLawEntityId(lawentityId);
            LOG.info("Set legal entity ID: {}", lawentityId);
        }
        
        LOG.info("Completed signature request parameters building");
        // Adding the file may print and upload a PDF, so building the request has that side effect
        // whenever regenerateFile is true.
        addOneFile(contractTemplate, signReqParam, signBill, regenerateFile);
        LOG.info("signReqParam:{}", signReqParam);
        return signReqParam;
    }
    
    /**
     * 组装文件
     *
     * @param contractTemplate
     * @param signReqParam
     */
    private void addOneFile(DynamicObject contractTemplate, SignReqParam signReqParam, DynamicObject signBill, boolean regenerateFile) {
        // Picks the single file to sign. If upload is set on the bill, the first attachment on
        // attachmentpanel is used. Otherwise, when regenerateFile is false, the first
        // savesignedfile attachment is reused, and a new file is generated only if none exists.
        // When regenerateFile is true, a new file is always generated.
        LOG.info("Starting to add signature file");
        // 根据打印模板信息生成待签署的文件
        FileServiceExt attachFileServiceExt = FileServiceExtFactory.getAttachFileServiceExt();
        String filePath = "";
        String fileName = "";
        boolean upload = signBill.getBoolean(UPLOAD);
        Object pkValue = signBill.getPkValue();
        if (upload) {
            // 用户上传模式：复用已上传的附件
            List<Map<String, Object>> att = AttachmentServiceHelper.getAttachments(HROM_PROOFAPPLY, pkValue, ATTACHMENTPANEL);
            // Only the first attachment is used; if the list is empty, an empty name and path are
            // still added at the end.
            if (att != null && !att.isEmpty()) {
                Map<String, Object> firstAtt = att.get(0);
                String url = (String) firstAtt.get("relativeUrl");
                if (url != null) {
                    // Stored attachments keep a relative URL, so it is turned into a real path;
                    // generated files are converted the same way, and the service always receives
                    // a real path.
                    filePath = attachFileServiceExt.getRealPath(url);
                }
                Object nameObj = firstAtt.get("name");
                if (nameObj != null) {
                    fileName = nameObj.toString();
                }
            }
        } else {
            if(!regenerateFile){
                // 不需要重复生成被签署文档的时候，使用已存在的savesignedfile
                List<Map<String, Object>> savedFiles = AttachmentServiceHelper.getAttachments(HROM_PROOFAPPLY, pkValue, SAVE_SIGNEDFILE);
                if (savedFiles != null && !savedFiles.isEmpty()) {
                    Map<String, Object> firstFile = savedFiles.get(0);
                    String url = (String) firstFile.get("relativeUrl");
                    if (url != null) {
                        filePath = attachFileServiceExt.getRealPath(url);
                    }
                    Object nameObj = firstFile.get("name");
                    if (nameObj != null) {
                        fileName = nameObj.toString();
                    }
                    LOG.info("Using existing SAVE_SIGNEDFILE for callback, filename: {}, path: {}", fileName, filePath);
                } else {
                    // 没有savesignedfile附件
                    Pair<String, String> fileInfo = generateSignFile(contractTemplate, signBill);
                    filePath = attachFileServiceExt.getRealPath(fileInfo.getValue());
                    fileName = fileInfo.getKey();
                    LOG.info("No existing SAVE_SIGNEDFILE found, generated new file, filename: {}", fileName);
                }
            }else{
                // regenerateFile=true, 强制重新生成文件
                Pair<String, String> fileInfo = generateSignFile(contractTemplate, signBill);
                filePath = attachFileServiceExt.getRealPath(fileInfo.getValue());
                fileName = fileInfo.getKey();
                LOG.info("Generated new template file for signing, filename: {}, path: {}, realPath: {}",
                        fileInfo.getKey(), fileInfo.getValue(), filePath);
            }
        }
        // Exactly one file is added per request.
        signReqParam.addFile(fileName, filePath);
    }
    
    /**
     * Maps the bill's legal entity to that entity's admin org id. For example, if the bill's
     * entity has id 100 and the hbss_lawentity record with id 100 references admin org 200, the
     * result is 200. Every missing step yields 0.
     */
    private Long getReOrgAdminOrgId(DynamicObject signBill) {
        LOG.info("Getting organization admin organization ID");
        DynamicObject lawentity = (DynamicObject) signBill.get(LAWENTITY);
        Long result = 0L;
        if (lawentity == null) {
            LOG.warn("No legal entity found for certificate issue company");
            return result;
        }
        LOG.info("Law entity: {}", lawentity);
        Long lawEntityId = lawentity.getLong(ID);
        // An empty id only logs and falls through, so the initial 0 is returned.
        if (HRObjectUtils.isEmpty(lawEntityId)) {
            LOG.warn("Legal entity ID is empty");
        } else {
            LOG.info("Legal entity ID: {}", lawEntityId);
            DynamicObject lawEntity = new HRBaseServiceHelper("hbss_lawentity").loadDynamicObject(
                    new QFilter[]{new QFilter(ID, QCP.equals, lawEntityId)});
            DynamicObject adminorg = lawEntity.getDynamicObject("adminorg");
            if (HRObjectUtils.isEmpty(adminorg)) {
                LOG.warn("No admin organization found for legal entity ID: {}", lawEntityId);
                return result;
            }
            result = adminorg.getLong(ID);
            LOG.info("Retrieved organization ID: {}", result);
        }
        return result;
    }
    
    /**
     * 生成签署文件并上传到文件服务器
     * @Return 文件名和文档路径
     */
    public Pair<String, String> generateSignFile(DynamicObject contractTemplate, DynamicObject signBill) {
        // Prints the bill with the plan's print template, uploads the PDF to the attachment file
        // service, binds it to savesignedfile, and returns the pair (file name, uploaded path).
        // The stored path is returned rather than the print path, and callers turn it into a real
        // path with getRealPath.
        LOG.info("Starting to generate signature file");
        String path = "";
        String fileName = "";
        Long billId = signBill.getLong(ID);
        InputStream inputStream = null;
        try {
            Long ptId = contractTemplate.getLong(ID);
            DynamicObject templatePlan = new HRBaseServiceHelper("hrom_prooftemplateplan").loadDynamicObject(new QFilter[]{
                    new QFilter(ID, QCP.equals, ptId)});
            LOG.info("templatePlan: {}", templatePlan);
    
            if (templatePlan == null) {
                LOG.warn("No corresponding template plan found, ID: {}", ptId);
                // A missing plan gives an empty name and path, with no print and no upload.
                return new Pair<>("", "");
            }
            LOG.info("Found template plan, ID: {}", ptId);
    
            PrintWork work = new PrintWork();
            // Print language and export type are fixed values passed straight to the print
            // service.
            work.setPrintLang("zh_CN");
            work.setExpType("1");
    
            List<PrintTask> printTasks = new ArrayList<>();
    
            // tplId
            PrintTask printTask = new PrintTask();
            printTask.setTplId(templatePlan.getDynamicObject("print_template").getPkValue().toString());
            // One task for this single bill, so the print result is expected to hold one file and
            // only the first attachment detail is read below.
            printTask.setPkIds(Collections.singletonList(billId));
    
            printTasks.add(printTask);
            work.setTaskList(printTasks);
    
            PrtAttach prtAttach = execPrint(work);
    
    
            // 获取生成的文件路
            path = prtAttach.getAttachDetail().get(0).getFilePath();
            String dateStr = new SimpleDateFormat("yyyyMMdd").format(new Date());
            String empName = signBill.getString(EMPLOYEE_NAME);
            String proofTypeName = signBill.getString(PROOFTYPE_NAME);
            String billNo = signBill.getString("billno");
            // 【单据编号】员工姓名_证明名称_日期.pdf
            fileName = String.format("【%s】%s_%s_%s.pdf",
                    billNo != null ? billNo : "", empName != null ? empName : "", proofTypeName != null ? proofTypeName : "", dateStr);
            LOG.info("Signature file generated, path: {}, fileName: {}", path, fileName);
    
            // 使用BOS文件服务上传文件
            FileService fileService = FileServiceFactory.getAttachmentFileService();
    
    
            MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(HROM_PROOFAPPLY);
            String appId = dataEntityType.getAppId();
            RequestContext requestContext = RequestContext.get();
            // The storage key is built from tenant, account, app id, form, bill id and file name,
            // so re-printing the same bill on the same day produces the same key.
            String pathParam = FileNameUtils.getAttachmentFileName(requestContext.getTenantId(), requestContext.getAccountId(), appId,
                    HROM_PROOFAPPLY, billId, fileName);
        
            // 获取文件输入流
            inputStream = getFileInputStream(path);
            // This exception is caught a few lines below and wrapped again, so callers get the
            // "生成签署文件失败" message prefix.
            if (inputStream == null) {
                throw new RuntimeException("无法获取文件输入流，路径: " + path);
            }
            
            FileItem item = new FileItem(fileName, pathParam, inputStream);
            item.setAppId(appId);
            item.setFId(String.valueOf(billId));
            String uploadedPath = fileService.upload(item);
    
            // Binding failures are only logged inside toSavePdfFile, so the upload still counts as
            // done and its path is returned.
            toSavePdfFile(uploadedPath, HROM_PROOFAPPLY, billId, SAVE_SIGNEDFILE);
            path = uploadedPath;
        } catch (Exception exception) {
            LOG.info("Failed to generate signature file", exception);
            // Every failure, whether in print, stream or upload, reaches callers as one
            // RuntimeException that keeps the original as its cause.
            throw new RuntimeException("生成签署文件失败: " + exception.getMessage(), exception);
        } finally {
            // 确保关闭输入流
            if (inputStream != null) {
                // The print stream is closed whether or not upload succeeded; a failed close is
                // only logged.
                try {
                    inputStream.close();
                } catch (IOException ioException) {
                    LOG.warn("Failed to close input stream", ioException);
                }
            }
        }
        return new Pair<>(fileName, path);
    }
    
    /**
     * 执行打印
     *
     * @param work 打印任务
     * @return 打印结果
     */
    protected PrtAttach execPrint(PrintWork work) {
        // Protected and called through here, so a subclass can supply its own print result without
        // changing generateSignFile.
        return BosPrintServiceHelper.execPrint(work);
    }
    
    /**
     * 根据地址获取文件输入流
     *
     * @param path
     * @return 文件输入流
     */
    protected InputStream getFileInputStream(String path) {
        // Opens the printed file by the path the print service returned; generateSignFile treats
        // null as a failure.
        return BosPrintServiceHelper.getFileInputStream(path);
    }
    
    /**
     * 将生成的PDF文件保存为附件
     *
     * @param path
     * @param number
     */
    private static void toSavePdfFile(String path, String number, Object id, String attpanelKey) {
        // Registers an already uploaded file as an attachment of the given form and bill on panel
        // attpanelKey, with its size looked up from the stored path. Any exception is logged and
        // swallowed, so callers never learn that binding failed.
        try {
            List<AttDto> attDtoList = new ArrayList<>();
            // 1. 创建 AttDto 实例
            AttDto attDto = new AttDto();
            attDto.setPath(path);                   // 附件路径
            attDto.setAttKey(attpanelKey);          // 附件标识
            attDto.setSize(AttachmentServiceHelper.getFileSizeByPath(attDto.getPath()));
            attDtoList.add(attDto);
            
            // 2. 构建基础 Map 参数（既包含实体标识，也包含附件 attDtoList）
            Map<String, Object> bindingParam = AttachmentServiceHelper.genBindingParam(
                    number,            // 单据类型
                    String.valueOf(id),   // 单据主键 ID
                    attDtoList         // 附件列表数据
            );
    
            // 3. 调用绑定方法，将附件与实体绑定
            Map<String, Object> resultMap = AttachmentServiceHelper.bindingAttachment(bindingParam);
    
            // 4. 处理返回结果
            if (resultMap.get("success").equals(true)) {
                LOG.info("File upload successful");
            } else {
                LOG.error("File upload failed");
            }
        } catch (Exception exception) {
            LOG.info("File upload exception:", exception);
        }
    }
    
    @Override
    public  DynamicObject queryByContractNo(String contractNo){
        LOG.info("Starting to query proof apply information by contract number: {}", contractNo);
        return new HRBaseServiceHelper(HROM_PROOFAPPLY).loadDynamicObject(
                new QFilter[]{new QFilter(SIGNNUM, QCP.equals, contractNo)});
    }
    
    @Override
    public String companySignNotify(String contractNo) {
        LOG.info("company sign notify contractNo:{}", contractNo);
        // 1. 通过合同号查询对应的证明申请单
        DynamicObject signBill = queryByContractNo(contractNo);
        if (signBill == null) {
            LOG.warn("No sign bill found for contract number: {}", contractNo);
            return null;
        }
        // 2.调用hrmp的公共接口去获取务器保存的文件的内容
        SignRespParam signRespParam = getPrevAndDown(signBill, contractNo);
        LOG.info("companySignNotify signRespParam:{}", signRespParam);
        if(signRespParam == null){
            LOG.warn("No sign response parameter found for contract number: {}", contractNo);
            return null;
        }
        List<String> downloadUrlList = signRespParam.getSealInfo().getDownloadUrlList();
        LOG.info("downloadUrlList:{}", downloadUrlList);
        if (downloadUrlList.size() > 0) {
            // 3.更拟到证明的表单信息中
            updateOneSignDocUrl(signBill, downloadUrlList.get(0), SIGNEDFILE);
            return contractNo;
        }else{
            return null;
        }
    }
    
    /**
     * Uses the bill's own proof template as the plan and calls getPrevAndDownNew with the contract
     * number. Unlike toSign and sign, it opens no TX.notSupported handle around the remote call.
     */
    public SignRespParam getPrevAndDown(DynamicObject signBill, String contractNo) {
        LOG.info("getPrevAndDown signBill:{}", signBill);
        // 1. build the signreqparam
        DynamicObject proofTemplate = signBill.getDynamicObject(PROOFTEMPLATE);
        SignReqParam signReqParam = buildSignReqParam(signBill, proofTemplate, false, false);
        LOG.info("invoke IHRCSEContractService#getPrevAndDown  signReqParam:{}", signReqParam);
        // 调用hrcs的电子合同服务
        SignRespParam signRespParam = (SignRespParam) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSEContractService", "getPrevAndDownNew",
                new Object[]{signReqParam, contractNo});
        LOG.info("invoke IHRCSEContractService#getPrevAndDown  signRespParam:{}", signRespParam);
        return signRespParam;
    }
    
    /**
     * 下载签署后的文件并保存为附件
     *
     * @param downloadUrl 文件地址
     */
    private void updateOneSignDocUrl(DynamicObject signBill, String downloadUrl, String attachmentKey) {
        // Downloads the signed document from the given URL and uploads the response body as it
        // streams to the attachment file service, without saving it locally first. It then writes
        // a bos_attachment record for the bill on attachmentKey.
        InputStream inputStream = null;
        HttpResponse response = null;
        try {
            // 3 s to connect or get a pooled connection, 60 s of socket inactivity; the request
            // config below repeats these values and also follows redirects.
            HttpClient httpClient = HttpClientUtils.wrapperHttpClient(3000, 60000);
            URL url = new URL(downloadUrl);
            HttpGet httpGet = new HttpGet(url.toURI());
            httpGet.setHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
            RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(3000).setConnectionRequestTimeout(3000)
                    .setSocketTimeout(60000).setRedirectsEnabled(true).build();
            httpGet.setConfig(requestConfig);
            response = httpClient.execute(httpGet);
            inputStream = response.getEntity().getContent();
            LOG.info("SignManageServiceImpl#updateSignDocUrl#response={}", response);
            FileService fileService = FileServiceFactory.getAttachmentFileService();
            RequestContext requestContext = RequestContext.get();
            
            String pkValue = signBill.getPkValue().toString();
            String fileName = null;
            
            // 尝试从现有附件中获取文件名
            List<Map<String, Object>> existingAttachments = AttachmentServiceHelper.getAttachments(HROM_PROOFAPPLY, pkValue, SIGNEDFILE);
            // Reusing the name of the current signedfile attachment keeps the file name stable
            // when a signed document is downloaded again. The name is read from the "name" key,
            // as addOneFile reads it.
            if (existingAttachments != null && !existingAttachments.isEmpty()) {
                Object nameObj = existingAttachments.get(0).get("name");
                if (nameObj != null) {
                    fileName = nameObj.toString();
                    LOG.info("Reusing existing attachment filename: {}", fileName);
                }
            }
            
            // 如果没有现有附件或文件名为空，则根据【单据编号】员工姓名_证明名称_日期.pdf的规进行重新命名
            if (fileName == null || fileName.isEmpty()) {
                String dateStr = new SimpleDateFormat("yyyyMMdd").format(new Date());
                String prooftype = signBill.getString(PROOFTYPE_NAME);
                String employeeName = signBill.getString(EMPLOYEE_NAME);
                String billNo = signBill.getString("billno");
                // Same naming pattern as generateSignFile, with empty strings for missing values
                // and today's date.
                fileName = String.format("【%s】%s_%s_%s.pdf",
                        billNo != null ? billNo : "", employeeName != null ? employeeName : "", prooftype != null ? prooftype : "", dateStr);
                LOG.info("No existing attachment found, generated filename: {}", fileName);
            }
            
            String formId = HROM_PROOFAPPLY; // 单据id
            MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(formId);
            String appId = dataEntityType.getAppId();
            String pathParam = FileNameUtils.getAttachmentFileName(requestContext.getTenantId(), requestContext.getAccountId(), appId,
                    formId, pkValue, fileName);
            FileItem item = new FileItem(fileName, pathParam, inputStream);
            item.setAppId(appId);
            item.setFId(pkValue);
            String newSignDocUrl = fileService.upload(item);
            
            // 校验新的文件地址是否有效
            if (HRStringUtils.isEmpty(newSignDocUrl)) {
                throw new KDBizException("pdf file path is incorrect");
            }
            writeAttachment(attachmentKey, formId, pkValue, newSignDocUrl, fileName);
        } catch (KDBizException kdException) {
            LOG.error("Business error occurred during update sign document URL", kdException);
            throw kdException;
        } catch (IOException ioException) {
            LOG.error("IO error occurred during update sign document URL", ioException);
            throw new KDBizException(ioException.getMessage());
        } catch (Exception exception) {
            LOG.error("Exception occurred during update sign document URL", exception);
            throw new KDBizException(exception.getMessage());
        } finally {
            // 关闭resource
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioException) {
                    LOG.error("Failed to close input stream", ioException);
                }
            }
            if (response != null && response.getEntity() != null) {
                try {
                    response.getEntity().getContent().close();
                } catch (IOException ioException) {
                    LOG.error("Failed to close response entity content", ioException);
                }
            }
        }
    }
    
    /**
     * 附件创建
     * @param attachmentKey
     * @param formId
     * @param pkId
     * @param url
     * @param fileName
     */
    public static void writeAttachment(final String attachmentKey, String formId, String pkId, String url, String fileName) {
        // 先移除旧文件
        List<Map<String, Object>> attachmentData = AttachmentServiceHelper.getAttachments(HROM_PROOFAPPLY, pkId, SIGNEDFILE);
        // Every existing attachment on the bill's signedfile panel is removed before the new
        // record is written, whatever attachmentKey is. Since the only caller passes SIGNEDFILE,
        // this replaces the previous signed file rather than adding another.
        for (Map<String, Object> att : attachmentData) {
            String uid = att.get("uid").toString();
            LOG.info("AttachmentRemove formId={}, pkId={}, uid={}", HROM_PROOFAPPLY, pkId, uid);
            AttachmentServiceHelper.remove(HROM_PROOFAPPLY, pkId, uid);
        }
        
        Date signDate = new Date();
        FileService fileService = FileServiceFactory.getAttachmentFileService();
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("bos_attachment");
        // The attachment row is built directly on bos_attachment, filling owner bill, file path,
        // panel, form, times, users, size, names and a new uid, instead of going through the
        // binding helper used in toSavePdfFile.
        DynamicObject attachment = hrBaseServiceHelper.generateEmptyDynamicObject();
        long fileSize = fileService.getFileSize(url);
        // The extension is the text after the last dot: "【P1】A_B_x.pdf" splits into two parts and
        // gives "pdf", while a name without a dot gives the whole name.
        String[] split = fileName.split("\\.");
        attachment.set("finterid", pkId);
        attachment.set("ffileid", url);
        attachment.set("fattachmentpanel", attachmentKey);
        attachment.set("fbilltype", formId);
        // Both timestamps are the same instant.
        attachment.set("fmodifytime", signDate);
        attachment.set("fcreatetime", signDate);
        attachment.set("fmodifymen", RequestContext.get().getCurrUserId());
        attachment.set("fcreatemen", RequestContext.get().getCurrUserId());
        attachment.set("fattachmentsize", fileSize);
        attachment.set("fattachmentname", fileName);
        attachment.set("faliasfilename", fileName);
        // 扩展名取最后一个点之后的部分
        attachment.set("fextname", split[split.length - 1]);
        attachment.set("FNUMBER", AttachmentServiceHelper.generateUid());
        // The row is saved outside the caller's transaction, so it remains even if that
        // transaction rolls back; save errors propagate unchanged.
        try (TXHandle txHandle = TX.notSupported()) {
            hrBaseServiceHelper.saveOne(attachment);
        }
    }
    
    /**
     * 电子签署失败通知
     *
     * @param signBill
     * @param failInfo
     */
    @Override
    public void signFailNotifyHandler(DynamicObject signBill, Map<String, Object> failInfo) {
        // failInfo is only logged; the bill's enterprisesignstatus is set to "2" and the whole
        // bill is saved.
        LOG.info("sign fail notify begin failInfo|{}", failInfo);
        signBill.set("enterprisesignstatus", "2");
        // 更新状态
        new HRBaseServiceHelper(HROM_PROOFAPPLY).save(new DynamicObject[]{signBill});
    }
}
