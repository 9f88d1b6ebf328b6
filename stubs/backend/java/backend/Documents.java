/*
 * Part of the backend stand-in (see Backend): the document host. Every file in the data dir's
 * files/ folder is served as it is under /files/NAME, with the content type its ending names
 * (the grouped app list links a PDF there).
 */
package backend;

import java.io.File;
import java.nio.file.Files;

public class Documents {

    static final String FILES_PATH = "/files/";

    static void register(Backend b) {
        File[] files = new File(b.data.dir, "files").listFiles(File::isFile);
        if (files == null) {
            return;
        }
        for (File f : files) {
            String type = f.getName().endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
            b.handle(FILES_PATH + f.getName(), r -> new Reply(200, type, Files.readAllBytes(f.toPath())));
        }
    }
}
