// Stand-in for Minecraft's ClientLanguage (the game is not here): the en_us.json of every namespace on the class
// path (assets/*/lang/en_us.json), read once.
package net.minecraft.client.resources.language;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class ClientLanguage {
    private static ClientLanguage instance;

    private final Map<String, String> storage = new HashMap<>();

    public static ClientLanguage getInstance() {
        // Only the en_us files are read, and only once, so the selected language and resource
        // packs have no effect in this stub, unlike the game, which loads the selected language
        // over en_us.
        if (instance == null) instance = loadFrom(ClientLanguage.class.getClassLoader());
        return instance;
    }

    private static ClientLanguage loadFrom(ClassLoader loader) {
        ClientLanguage language = new ClientLanguage();
        try {
            Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) {
                URI uri = roots.nextElement().toURI();
                Path assets = "jar".equals(uri.getScheme()) ? FileSystems.newFileSystem(uri, Map.of()).getPath("assets") : Path.of(uri);
                List<Path> files;
                try (Stream<Path> namespaces = Files.list(assets)) {
                    files = namespaces.map(ns -> ns.resolve("lang").resolve("en_us.json")).filter(Files::isRegularFile).toList();
                }
                for (Path file : files) {
                    try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                        language.storage.putAll(new Gson().fromJson(reader, new TypeToken<Map<String, String>>() {}));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return language;
    }

    public String getOrDefault(String key) {
        return storage.getOrDefault(key, key);
    }

    public boolean has(String key) {
        return storage.containsKey(key);
    }
}
