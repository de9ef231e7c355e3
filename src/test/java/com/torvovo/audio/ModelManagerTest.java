/*
 * Tests ModelManager.ensureExtracted, which returns a ModelPaths holding one model folder for each
 * of models/ru and models/en under the given base folder. An empty language folder gets its
 * bundled archive unpacked, and the folder nested inside is returned. A folder that already holds
 * a subfolder is not unpacked again, and one holding files such as am and conf directly is itself
 * the model. The last test loads a fresh copy of ModelManager through its own class loader, so
 * that a crafted zip is served as models/ru.zip.
 */
package com.torvovo.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ModelManagerTest {
    private static final Logger LOG = LoggerFactory.getLogger("test");

    @TempDir
    Path dir;

    @Test
    void extractsBothModelsAndReturnsTheNestedModelFolders() throws IOException {
        // The base passed in is config/torvovo, so the models go under config/torvovo/models.
        Path models = dir.resolve("config/torvovo/models");
        ModelPaths paths = ModelManager.ensureExtracted(dir.resolve("config/torvovo"), LOG);

        // Each result is base/models/<lang>/<folder inside the archive>, not the language folder
        // itself.
        assertEquals(new ModelPaths(models.resolve("ru/vosk-model-placeholder-ru"), models.resolve("en/vosk-model-placeholder-en")),
            paths);
        // A README.txt in each folder shows that both archives really were unpacked.
        assertTrue(Files.isRegularFile(paths.ruModelDir().resolve("README.txt")));
        assertTrue(Files.isRegularFile(paths.enModelDir().resolve("README.txt")));
    }

    @Test
    void aNonEmptyModelFolderIsLeftAloneAndAFlatOneIsTheModel() throws IOException {
        Path ru = dir.resolve("models/ru");
        // ru already holds one nested model folder. en holds model files directly with no wrapper
        // folder.
        Files.createDirectories(ru.resolve("vosk-model-small-ru/am"));
        Path en = dir.resolve("models/en");
        Files.createDirectories(en.resolve("am"));
        Files.createDirectories(en.resolve("conf"));

        ModelPaths paths = ModelManager.ensureExtracted(dir, LOG);

        assertEquals(ru.resolve("vosk-model-small-ru"), paths.ruModelDir());
        // Listing ru shows only the folder made above, so nothing was unpacked beside it.
        try (var entries = Files.list(ru)) {
            assertEquals(List.of(ru.resolve("vosk-model-small-ru")), entries.toList());
        }
        assertEquals(en, paths.enModelDir());
    }

    @Test
    void anEntryThatEscapesTheModelFolderIsRefused() throws Exception {
        Path zip = dir.resolve("escape.zip");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            // An entry name starting with "../" would resolve one level above the folder it is
            // unpacked into.
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write('x');
        }
        URL zipUrl = zip.toUri().toURL();
        // ModelManager reads models/ru.zip through its own class loader: this one defines it anew and serves the zip above.
        ClassLoader loader = new ClassLoader(getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Only ModelManager is defined anew. Every other class, Logger and ModelPaths
                // included, comes from the parent, so the reflective lookup below matches on
                // Path.class and Logger.class.
                if (!name.equals(ModelManager.class.getName())) {
                    return super.loadClass(name, resolve);
                }
                // The class bytes are read from the parent's resource and defined in this loader,
                // so this ModelManager's resource lookups come to getResource below.
                try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                    byte[] code = in.readAllBytes();
                    return defineClass(name, code, 0, code.length);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }

            @Override
            public URL getResource(String name) {
                // Every other resource is looked up as usual.
                return name.equals("models/ru.zip") ? zipUrl : super.getResource(name);
            }
        };
        // Called by reflection because this ModelManager is a different class from the one the
        // test compiled against.
        Method ensure = loader.loadClass(ModelManager.class.getName()).getMethod("ensureExtracted", Path.class, Logger.class);

        // A reflective call wraps what the method throws in InvocationTargetException, and
        // getCause gives the original exception.
        InvocationTargetException thrown = assertThrows(InvocationTargetException.class,
            () -> ensure.invoke(null, dir.resolve("config"), LOG));
        assertEquals("Zip entry escapes target dir: ../escaped.txt", thrown.getCause().getMessage());
        // The refused entry left no file behind in the models folder.
        assertFalse(Files.exists(dir.resolve("config/models/escaped.txt")));
    }
}
