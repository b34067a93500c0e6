// Stand-in for React Native's ReactInstance (the host that loads this module); only the members this project calls.
package com.facebook.react.runtime;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A JS instance reduced to what it loads: field a.b holds the source URL, and each loaded script's
 * text is kept, in load order, in getLoadedScripts().
 */
public final class ReactInstance {
    /** The instance's context; b is the bundle's source URL. */
    public static final class SourceContext {
        public final AtomicReference<String> b = new AtomicReference<>();
    }

    private static final String ASSETS_PREFIX = "assets://";

    public final SourceContext a = new SourceContext();
    private final List<String> loadedScripts = new ArrayList<>();

    /** Loads the script at assetUrl (an asset name, with or without "assets://") from the assets. */
    public static void a(ReactInstance instance, AssetManager assets, String assetUrl) {
        String name = assetUrl.startsWith(ASSETS_PREFIX) ? assetUrl.substring(ASSETS_PREFIX.length()) : assetUrl;
        try (InputStream in = assets.open(name)) {
            instance.load(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException("cannot load script from asset " + name, e);
        }
    }

    /** Loads the script in the file fileName; sourceUrl is the URL it is known by. */
    public static void b(ReactInstance instance, String fileName, String sourceUrl) {
        try {
            instance.load(new String(Files.readAllBytes(Paths.get(fileName)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException("cannot load script " + sourceUrl + " from " + fileName, e);
        }
    }

    private synchronized void load(String script) {
        loadedScripts.add(script);
    }

    /** The texts of the scripts loaded so far, first loaded first. */
    public synchronized List<String> getLoadedScripts() {
        return Collections.unmodifiableList(new ArrayList<>(loadedScripts));
    }
}
