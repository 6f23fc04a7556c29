// Stand-in for the host platform (host side): a form view over maps, with one "attachmentpanel" control.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;

public class FormView implements IFormView, IPageCache, IClientViewProxy {

    private final FormShowParameter showParameter = new FormShowParameter();
    private final Map<String, String> pageCache = new HashMap<>();
    private final Map<String, Object> fieldProperties = new HashMap<>();
    private final AttachmentPanel attachmentPanel = new AttachmentPanel();

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public IPageCache getPageCache() {
        return this;
    }

    @Override
    public String get(String key) {
        return pageCache.get(key);
    }

    @Override
    public void put(String key, String value) {
        pageCache.put(key, value);
    }

    @Override
    public Control getControl(String key) {
        // Only the "attachmentpanel" key gives a control here, and every other key gives null. A
        // real form view answers the controls that its form defines.
        return "attachmentpanel".equals(key) ? attachmentPanel : null;
    }

    @Override
    public Object getService(Class<?> type) {
        return type == IClientViewProxy.class ? this : null;
    }

    @Override
    public void setFieldProperty(String key, String property, Object value) {
        fieldProperties.put(key + "." + property, value);
    }

    /** Host side: what the client proxy was last given for the field's property. */
    public Object getFieldProperty(String key, String property) {
        return fieldProperties.get(key + "." + property);
    }
}
