/*
 * Part of the stand-in host (stubs/, not part of the mod). Stands in for NeoForge's mod loader (FML):
 * reads each META-INF/neoforge.mods.toml on the class path, finds the class annotated @Mod beside
 * it, constructs it with a real mod event bus and posts the lifecycle events the mod listens to.
 */
package standin.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class StandInFml {
    private static final Pattern MOD_ID = Pattern.compile("^modId\\s*=\\s*\"([^\"]+)\"", Pattern.MULTILINE);
    private static final Pattern AFTER = Pattern.compile("^ordering\\s*=\\s*\"AFTER\"", Pattern.MULTILINE);
    private static final String MOD_ANNOTATION = "L" + Mod.class.getName().replace('.', '/') + ";";

    private final IEventBus modBus = BusBuilder.builder().build();
    private final List<Object> mods = new ArrayList<>();
    private int clientSetupWork;

    public IEventBus modBus() {
        return modBus;
    }

    public List<Object> mods() {
        return mods;
    }

    /** How many queued client-setup tasks ran. */
    public int clientSetupWork() {
        return clientSetupWork;
    }

    /** Loads every mod on the class path and runs its client setup. */
    public void load() throws Exception {
        List<URL> tomls = Collections.list(getClass().getClassLoader().getResources("META-INF/neoforge.mods.toml"));
        // As FML orders mods by their dependencies: a mod that loads AFTER another comes after the mods that don't.
        tomls.sort(Comparator.comparing(toml -> AFTER.matcher(read(toml)).find()));
        for (URL toml : tomls) {
            String text = read(toml);
            // Only the [[mods]] tables name mods; other tables (dependencies) name other ids.
            for (String table : text.split("(?m)^(?=\\[)")) {
                Matcher modId = MOD_ID.matcher(table);
                if (!table.startsWith("[[mods]]") || !modId.find()) {
                    continue;
                }
                Class<?> modClass = findModClass(toml, modId.group(1));
                mods.add(modClass.getConstructor(IEventBus.class).newInstance(modBus));
                ModList.get().add(modId.group(1));
                System.out.println("[fml] loaded mod " + modId.group(1) + " (" + modClass.getName() + ")");
            }
        }
        post(new RegisterPayloadHandlersEvent());
        Network.describeRegistrations().forEach(payload -> System.out.println("[network] payload " + payload));
        FMLClientSetupEvent clientSetup = post(new FMLClientSetupEvent());
        clientSetupWork = clientSetup.runEnqueuedWork();
        System.out.println("[fml] client setup done (" + clientSetupWork + " queued task(s) run)");
    }

    private static String read(URL toml) {
        try (InputStream in = toml.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public <T extends Event> T post(T event) {
        return modBus.post(event);
    }

    /** The class under the toml's class-path root whose @Mod names this mod id. */
    private Class<?> findModClass(URL toml, String modId) throws Exception {
        String url = toml.toString();
        String root = url.substring(0, url.length() - "META-INF/neoforge.mods.toml".length());
        if (root.startsWith("jar:")) {
            try (FileSystem jar = FileSystems.newFileSystem(URI.create(root.substring(0, root.length() - 2)), Map.of())) {
                return findModClass(jar.getPath("/"), modId);
            }
        }
        return findModClass(Path.of(URI.create(root)), modId);
    }

    private Class<?> findModClass(Path root, String modId) throws Exception {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                String name = annotatedWith(file, modId);
                if (name != null) {
                    return Class.forName(name.replace('/', '.'), true, getClass().getClassLoader());
                }
            }
        }
        throw new IllegalStateException("No @Mod class for mod id " + modId);
    }

    private static String annotatedWith(Path file, String modId) throws IOException {
        ClassReader reader = new ClassReader(Files.readAllBytes(file));
        String[] found = new String[1];
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (!MOD_ANNOTATION.equals(descriptor)) {
                    return null;
                }
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) {
                        if ("value".equals(name) && modId.equals(value)) {
                            found[0] = reader.getClassName();
                        }
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return found[0];
    }
}
