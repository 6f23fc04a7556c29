// Stand-in for the host platform: a request to the e-contract service.
package kd.hr.hbp.common.model.econtract;

import java.util.ArrayList;
import java.util.List;

public class SignReqParam {

    private final Long orgId;
    private final Long templateId;
    private final boolean autoSign;
    private final List<String[]> files = new ArrayList<>();
    private Long naturalId;
    private String name;
    private String appNum;
    private String cloud;
    private String businessId;
    private Long lawEntityId;

    /**
     * The signer argument is dropped in this stub: it is stored nowhere and never shows in
     * toString.
     */
    public SignReqParam(Long orgId, Long templateId, Object signer, boolean autoSign) {
        this.orgId = orgId;
        this.templateId = templateId;
        this.autoSign = autoSign;
    }

    public void setNaturalId(Long naturalId) {
        this.naturalId = naturalId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAppNum(String appNum) {
        this.appNum = appNum;
    }

    public void setCloud(String cloud) {
        this.cloud = cloud;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public void setLawEntityId(Long lawEntityId) {
        this.lawEntityId = lawEntityId;
    }

    public void addFile(String fileName, String filePath) {
        files.add(new String[] { fileName, filePath });
    }

    /** The added files as {name, path}. */
    public List<String[]> getFiles() {
        return files;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("SignReqParam{orgId=").append(orgId).append(", templateId=")
                .append(templateId).append(", autoSign=").append(autoSign).append(", naturalId=").append(naturalId)
                .append(", name=").append(name).append(", appNum=").append(appNum).append(", cloud=").append(cloud)
                .append(", businessId=").append(businessId).append(", lawEntityId=").append(lawEntityId)
                .append(", files=[");
        for (String[] file : files) {
            text.append(file[0]).append('=').append(file[1]).append(';');
        }
        return text.append("]}").toString();
    }
}
