// Stands in for Vosk's org.vosk.Model (com.alphacephei:vosk): no model can be had here, so it only checks the folder and notes its script.
package org.vosk;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class Model implements AutoCloseable {
    final boolean russian;

    /**
     * Only checks the folder, unlike Vosk, which loads the model there.
     */
    public Model(String path) throws IOException {
        Path dir = Path.of(path);
        if (!Files.isDirectory(dir)) {
            throw new IOException("Failed to create a model");
        }
        boolean underRu = false;
        for (Path part : dir) {
            underRu |= part.toString().equals("ru");
        }
        russian = underRu;
    }

    @Override
    public void close() {
    }
}
