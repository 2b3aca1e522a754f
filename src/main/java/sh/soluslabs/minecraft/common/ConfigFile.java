/*
 * Loads a properties file from a path, decoding it as UTF-8 and closing the reader even when
 * parsing throws.
 */
package sh.soluslabs.minecraft.common;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public final class ConfigFile extends Properties {
    public static ConfigFile load(Path path) throws IOException {
        ConfigFile file = new ConfigFile();
        try (Reader reader = Files.newBufferedReader(path)) {
            file.load(reader);
        }
        return file;
    }
}
