/*
 * Unpacks the two model archives bundled as classpath resources into models/ru and models/en under
 * the given config root, then reports where each model's files actually start. ensureExtracted
 * runs the whole flow: needsExtraction decides per folder, extractZipResource writes the entries,
 * and resolveModelRoot steps into a single wrapping folder if there is one. A folder holding
 * anything at all is treated as done and left untouched.
 */
package com.torvovo.audio;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;

public final class ModelManager
{
    private static final String RU_RESOURCE = "models/ru.zip";
    private static final String EN_RESOURCE = "models/en.zip";

    private ModelManager()
    {
    }

    public static ModelPaths ensureExtracted(Path configRoot, Logger logger) throws IOException
    {
        Path modelRoot = configRoot.resolve("models");
        Path ruDir = modelRoot.resolve("ru");
        Path enDir = modelRoot.resolve("en");

        Files.createDirectories(modelRoot);

        if (needsExtraction(ruDir))
        {
            logger.info("Extracting embedded RU Vosk model to {}", ruDir);
            extractZipResource(RU_RESOURCE, ruDir);
        }

        if (needsExtraction(enDir))
        {
            logger.info("Extracting embedded EN Vosk model to {}", enDir);
            extractZipResource(EN_RESOURCE, enDir);
        }

        return new ModelPaths(resolveModelRoot(ruDir), resolveModelRoot(enDir));
    }

    private static boolean needsExtraction(Path targetDir) throws IOException
    {
        if (!Files.exists(targetDir))
        {
            return true;
        }

        try (Stream<Path> stream = Files.list(targetDir))
        {
            return stream.findAny().isEmpty();
        }
    }

    private static Path resolveModelRoot(Path extractedDir) throws IOException
    {
        // Some model archives extract as: extractedDir/model-name/...
        // Use the only entry when it is a directory; a flat model (am/, conf/, ...) is the extracted
        // dir itself.
        try (Stream<Path> stream = Files.list(extractedDir))
        {
            // Reading at most two entries is enough to tell whether there is exactly one; a folder
            // containing only model-name/ resolves to that subfolder, while one containing am/ and
            // conf/ resolves to itself.
            List<Path> entries = stream.limit(2).toList();
            if (entries.size() == 1 && Files.isDirectory(entries.get(0)))
            {
                return entries.get(0);
            }
            return extractedDir;
        }
    }

    private static void extractZipResource(String resourcePath, Path targetDir) throws IOException
    {
        Files.createDirectories(targetDir);

        try (InputStream raw = ModelManager.class.getClassLoader().getResourceAsStream(resourcePath))
        {
            if (raw == null)
            {
                throw new IOException("Missing embedded resource: " + resourcePath);
            }

            try (ZipInputStream zip = new ZipInputStream(raw))
            {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null)
                {
                    if (entry.getName().isBlank())
                    {
                        continue;
                    }

                    // Normalizing before the prefix check collapses names like ../x, so an entry
                    // that would land outside targetDir is rejected instead of written.
                    Path output = targetDir.resolve(entry.getName()).normalize();
                    if (!output.startsWith(targetDir))
                    {
                        throw new IOException("Zip entry escapes target dir: " + entry.getName());
                    }

                    if (entry.isDirectory())
                    {
                        Files.createDirectories(output);
                    }
                    else
                    {
                        // Parent folders are created per file because an archive need not list
                        // directory entries before the files inside them.
                        Files.createDirectories(output.getParent());
                        // Copies only the current entry's bytes, since the zip stream reports end
                        // of data at each entry boundary; existing files are overwritten.
                        Files.copy(zip, output, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }
}
