// Stand-in for the host platform: a file to upload, with its stored path and content stream.
package kd.bos.fileservice;

import java.io.InputStream;

public class FileItem {

    private final String name;
    private final String path;
    private final InputStream inputStream;
    private String appId;
    private String fId;

    public FileItem(String name, String path, InputStream inputStream) {
        this.name = name;
        this.path = path;
        this.inputStream = inputStream;
    }

    public String getPath() {
        return path;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setFId(String fId) {
        this.fId = fId;
    }
}
