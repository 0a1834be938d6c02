// Part of the stand-in host, not of the mod. Stands in for the mod loader's mixin-applying
// launcher: used as the JVM's system class loader (-Djava.system.class.loader=standin.launch.MixinClassLoader),
// it defines the mods' classes (each class-path root that holds a META-INF/neoforge.mods.toml, such
// as the mod's and an add-on's, whatever their packages) and the stand-in host's classes itself,
// passing their bytes through the Mixin transformer, and leaves the JDK and the served libraries to
// its parent.
package standin.launch;

import java.io.*;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.*;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.*;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.MixinEnvironment.Side;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public class MixinClassLoader extends ClassLoader {
    static { registerAsParallelCapable(); }

    private static final String[] CHILD_FIRST = { "dev.quadelix.", "com.boehmod.", "net.minecraft.", "com.mojang.",
            "net.neoforged.fml.", "net.neoforged.neoforge.", "software.bernie.", "net.luckperms.", "org.embeddedt.", "standin." };
    private static final String MERGED = "Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;";
    private static final Pattern CONFIG = Pattern.compile("^config\\s*=\\s*\"([^\"]+)\"");

    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";

    private final Map<String, ProtectionDomain> domains = new ConcurrentHashMap<>();
    private volatile Set<String> modRoots;
    private final Set<String> reported = ConcurrentHashMap.newKeySet();
    private static volatile IMixinTransformer transformer;
    private static boolean bootstrapping;

    public MixinClassLoader(ClassLoader parent) {
        super(parent);
    }

    private static boolean childFirst(String name) {
        for (String prefix : CHILD_FIRST) if (name.startsWith(prefix)) return true;
        return false;
    }

    private Set<String> modRoots() {
        if (modRoots == null) {
            Set<String> roots = new HashSet<>();
            try {
                for (URL toml : Collections.list(getParent().getResources(MODS_TOML))) roots.add(root(toml, MODS_TOML));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            modRoots = roots;
        }
        return modRoots;
    }

    /** The class path root (directory or jar) a resource came from. */
    private static String root(URL url, String resource) {
        String s = url.toString();
        return s.startsWith("jar:") ? s.substring(4, s.indexOf("!/")) : s.substring(0, s.length() - resource.length());
    }

    /** A class of the stand-in host, or of a mod's class-path root (one that holds a neoforge.mods.toml), is defined here. */
    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (name.startsWith("standin.launch.") || name.startsWith("java.")) return super.loadClass(name, resolve);
        String resource = name.replace('.', '/') + ".class";
        URL url = getParent().getResource(resource);
        if (!childFirst(name) && (url == null || !modRoots().contains(root(url, resource)))) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                c = url != null ? define(name, url) : generated(name);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    /** A class that Mixin writes itself, such as a mixin's inner class copied for its target. */
    private Class<?> generated(String name) throws ClassNotFoundException {
        IMixinTransformer t = transformer();
        byte[] bytes = t == null ? null : t.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
        if (bytes == null) throw new ClassNotFoundException(name);
        return defineClass(name, bytes, 0, bytes.length);
    }

    private Class<?> define(String name, URL url) throws ClassNotFoundException {
        byte[] bytes;
        try (InputStream in = url.openStream()) {
            bytes = in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        IMixinTransformer t = transformer();
        if (t != null) {
            byte[] out = t.transformClassBytes(name, name, bytes);
            if (out != bytes) report(name, out);
            bytes = out;
        }
        int dot = name.lastIndexOf('.');
        if (dot > 0 && getDefinedPackage(name.substring(0, dot)) == null) {
            try {
                definePackage(name.substring(0, dot), null, null, null, null, null, null, null);
            } catch (IllegalArgumentException alreadyDefined) {
                // another thread defined it first
            }
        }
        return defineClass(name, bytes, 0, bytes.length, domain(url, name));
    }

    /** The class path root (directory or jar) a class came from, as its code source. */
    private ProtectionDomain domain(URL url, String name) {
        return domains.computeIfAbsent(root(url, name.replace('.', '/') + ".class"), root -> {
            try {
                return new ProtectionDomain(new CodeSource(java.net.URI.create(root).toURL(), (Certificate[]) null), null, this, null);
            } catch (IOException e) {
                return null;
            }
        });
    }

    private void report(String target, byte[] bytes) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE);
        for (MethodNode m : node.methods) {
            for (List<AnnotationNode> list : List.of(nullSafe(m.visibleAnnotations), nullSafe(m.invisibleAnnotations))) {
                for (AnnotationNode a : list) {
                    if (!MERGED.equals(a.desc) || a.values == null) continue;
                    for (int i = 0; i + 1 < a.values.size(); i += 2) {
                        if ("mixin".equals(a.values.get(i)) && reported.add(a.values.get(i + 1) + " -> " + target)) {
                            System.out.println("[mixin] applied " + a.values.get(i + 1) + " -> " + target);
                        }
                    }
                }
            }
        }
    }

    private static List<AnnotationNode> nullSafe(List<AnnotationNode> list) {
        return list != null ? list : List.of();
    }

    /** Bootstraps Mixin on the first child-first class; while that runs, classes load untransformed. */
    private IMixinTransformer transformer() {
        if (transformer != null) return transformer;
        synchronized (MixinClassLoader.class) {
            if (transformer != null || bootstrapping) return transformer;
            bootstrapping = true;
            try {
                // Named outright: Mixin's own jar lists services (LaunchWrapper, ModLauncher) whose
                // classes are absent, and meeting those first would end the service lookup.
                if (System.getProperty("mixin.service") == null) {
                    System.setProperty("mixin.service", StandInMixinService.class.getName());
                }
                MixinBootstrap.init();
                for (Phase phase : new Phase[] { Phase.PREINIT, Phase.INIT, Phase.DEFAULT }) {
                    MixinEnvironment.getEnvironment(phase).setSide(Side.CLIENT);
                }
                Enumeration<URL> tomls = getParent().getResources("META-INF/neoforge.mods.toml");
                while (tomls.hasMoreElements()) {
                    for (String config : mixinConfigs(tomls.nextElement())) {
                        System.out.println("[mixin] config " + config);
                        Mixins.addConfiguration(config);
                    }
                }
                // MixinExtras registers itself with the transformer, so that must exist first.
                IMixinTransformer created = ((StandInMixinService) MixinService.getService()).transformer();
                com.llamalad7.mixinextras.MixinExtrasBootstrap.init();
                Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", Phase.class);
                gotoPhase.setAccessible(true);
                gotoPhase.invoke(null, Phase.INIT);
                gotoPhase.invoke(null, Phase.DEFAULT);
                transformer = created;
            } catch (Exception e) {
                throw new IllegalStateException("Mixin bootstrap failed", e);
            } finally {
                bootstrapping = false;
            }
            return transformer;
        }
    }

    /** The `config = "…"` values of the [[mixins]] tables of one neoforge.mods.toml. */
    private static List<String> mixinConfigs(URL toml) throws IOException {
        List<String> configs = new ArrayList<>();
        String table = "";
        try (BufferedReader in = new BufferedReader(new InputStreamReader(toml.openStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.startsWith("[")) table = line.replaceAll("[\\[\\]\\s]", "");
                Matcher m = CONFIG.matcher(line);
                if (table.equals("mixins") && m.find()) configs.add(m.group(1));
            }
        }
        return configs;
    }
}
