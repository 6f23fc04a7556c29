// Stand-in for the host platform: the print renderer is not rebuilt; each task becomes a file naming its template and bills.
package kd.bos.print.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;

import kd.bos.fileservice.FileService;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.core.service.PrtAttach;

public class BosPrintServiceHelper {

    public static PrtAttach execPrint(PrintWork work) {
        PrtAttach result = new PrtAttach();
        try {
            Path folder = Files.createDirectories(FileService.root().resolve("print"));
            for (PrintTask task : work.getTaskList()) {
                Path file = folder.resolve(UUID.randomUUID() + ".pdf");
                String content = "Printed bills " + task.getPkIds() + " with print template " + task.getTplId()
                        + " (language " + work.getPrintLang() + ", export type " + work.getExpType() + ")";
                Files.write(file, content.getBytes(StandardCharsets.UTF_8));
                result.getAttachDetail().add(new PrtAttach.AttachDetail(file.toString()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return result;
    }

    /** Opens a printed file; null when there is no such file. */
    public static InputStream getFileInputStream(String path) {
        try {
            return Files.newInputStream(Paths.get(path));
        } catch (IOException e) {
            return null;
        }
    }
}
