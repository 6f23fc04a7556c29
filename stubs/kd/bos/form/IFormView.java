// Stand-in for the host platform: a form's view.
package kd.bos.form;

import kd.bos.form.control.Control;

public interface IFormView {

    FormShowParameter getFormShowParameter();

    IPageCache getPageCache();

    Control getControl(String key);

    Object getService(Class<?> type);
}
