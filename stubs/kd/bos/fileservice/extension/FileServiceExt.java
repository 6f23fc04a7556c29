// Stand-in for the host platform: turns a stored path into the file's absolute path.
package kd.bos.fileservice.extension;

import kd.bos.fileservice.FileService;

public class FileServiceExt {

    public String getRealPath(String path) {
        return FileService.root().resolve(path).toAbsolutePath().toString();
    }
}
