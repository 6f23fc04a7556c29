// Stand-in for the host platform: the proxy that sends field properties to the client.
package kd.bos.form;

public interface IClientViewProxy {

    void setFieldProperty(String key, String property, Object value);
}
