// Stand-in for the host platform: an attachment panel holding the client's attachment rows.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AttachmentPanel extends Control {

    private final List<Map<String, Object>> attachmentData = new ArrayList<>();

    /** Also host side: the returned list takes rows such as {"uid": ...}. */
    public List<Map<String, Object>> getAttachmentData() {
        return attachmentData;
    }
}
