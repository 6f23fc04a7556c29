// Stand-in for the host platform: an answer of the e-contract service.
package kd.hr.hbp.common.model.econtract;

import java.util.List;

public class SignRespParam {

    private final String contractNo;
    private final SealInfo sealInfo;

    public SignRespParam(String contractNo, List<String> downloadUrlList) {
        this.contractNo = contractNo;
        this.sealInfo = new SealInfo(downloadUrlList);
    }

    /** Host side: the contract's number. */
    public String getContractNo() {
        return contractNo;
    }

    public SealInfo getSealInfo() {
        return sealInfo;
    }

    @Override
    public String toString() {
        return "SignRespParam{contractNo=" + contractNo + ", downloadUrlList=" + sealInfo.getDownloadUrlList() + "}";
    }

    public static class SealInfo {

        private final List<String> downloadUrlList;

        SealInfo(List<String> downloadUrlList) {
            this.downloadUrlList = downloadUrlList;
        }

        public List<String> getDownloadUrlList() {
            return downloadUrlList;
        }
    }
}
