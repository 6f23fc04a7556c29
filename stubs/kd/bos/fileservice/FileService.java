// Stand-in for the host platform: the attachment file service, storing files on disk under one root folder.
package kd.bos.fileservice;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class FileService {

    /** The root folder: system property "hrom.fileservice.root", by default under java.io.tmpdir. */
    public static Path root() {
        return Paths.get(System.getProperty("hrom.fileservice.root",
                Paths.get(System.getProperty("java.io.tmpdir"), "hrom-fileservice").toString()));
    }

    /** Stores the item's stream under its path, replacing a file there, and answers that path. */
    public String upload(FileItem item) {
        Path target = root().resolve(item.getPath());
        try {
            Files.createDirectories(target.getParent());
            Files.copy(item.getInputStream(), target, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return item.getPath();
    }

    public long getFileSize(String path) {
        try {
            return Files.size(root().resolve(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
