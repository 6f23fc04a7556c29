// Stand-in for the host platform: a bill's attachments, kept as bos_attachment records in the in-memory store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class AttachmentServiceHelper {

    private static final String BOS_ATTACHMENT = "bos_attachment";

    /** The bill's rows on the panel as {"uid", "name", "relativeUrl"}. */
    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String panel) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject attachment : DataStore.load(BOS_ATTACHMENT, new QFilter[] { billFilter(formId, pkId),
                new QFilter("fattachmentpanel", "=", panel) })) {
            // Each row here carries only these three keys, while the platform's attachment rows
            // carry more, such as the file size and type.
            Map<String, Object> row = new HashMap<>();
            row.put("uid", attachment.get("FNUMBER"));
            row.put("name", attachment.get("fattachmentname"));
            row.put("relativeUrl", attachment.get("ffileid"));
            rows.add(row);
        }
        return rows;
    }

    public static Map<String, Object> genBindingParam(String formId, String pkId, List<AttDto> attachments) {
        Map<String, Object> param = new HashMap<>();
        param.put("formId", formId);
        param.put("pkId", pkId);
        param.put("attachments", attachments);
        return param;
    }

    /** Saves one bos_attachment row per AttDto of the param. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> bindingAttachment(Map<String, Object> param) {
        for (AttDto dto : (List<AttDto>) param.get("attachments")) {
            String path = dto.getPath();
            DynamicObject attachment = new DynamicObject(BOS_ATTACHMENT);
            attachment.set("finterid", param.get("pkId"));
            attachment.set("ffileid", path);
            attachment.set("fattachmentpanel", dto.getAttKey());
            attachment.set("fbilltype", param.get("formId"));
            attachment.set("fattachmentsize", dto.getSize());
            attachment.set("fattachmentname", path.substring(path.lastIndexOf('/') + 1));
            attachment.set("FNUMBER", generateUid());
            DataStore.save(attachment);
        }
        return Collections.singletonMap("success", true);
    }

    public static void remove(String formId, Object pkId, Object uid) {
        for (DynamicObject attachment : DataStore.load(BOS_ATTACHMENT,
                new QFilter[] { billFilter(formId, pkId), new QFilter("FNUMBER", "=", uid) })) {
            DataStore.delete(BOS_ATTACHMENT, attachment.getPkValue());
        }
    }

    public static long getFileSizeByPath(String path) {
        return FileServiceFactory.getAttachmentFileService().getFileSize(path);
    }

    public static String generateUid() {
        return UUID.randomUUID().toString();
    }

    /** Rows keep the bill's id as text, whatever box the caller holds it in. */
    private static QFilter billFilter(String formId, Object pkId) {
        return new QFilter("fbilltype", "=", formId).and(new QFilter("finterid", "=", String.valueOf(pkId)));
    }
}
