// Stand-in for the Fabric loader: applies fabric.mod.json's mixins with the real Mixin library,
// loads game and mods through its transformer, runs client entry points, starts the detector.
package stub;

import com.google.gson.Gson;

import java.io.*;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.*;

import net.fabricmc.api.ClientModInitializer;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.*;

public final class Launcher extends ClassLoader {

    private static Launcher launched;
    private static IMixinTransformerFactory factory;
    private final IMixinTransformer transformer = factory.createTransformer();

    private Launcher() {
        super(Launcher.class.getClassLoader());
    }

    public static void main(String[] args) throws Exception {
        ClassLoader game = launch();
        Class<?> list = game.loadClass("net.minecraft.client.server.LanServerDetection$LanServerList");
        Class<?> detector = game.loadClass("net.minecraft.client.server.LanServerDetection$LanServerDetector");
        ((Thread) detector.getConstructor(list).newInstance(list.getConstructor().newInstance())).start();
    }

    public static synchronized ClassLoader launch() throws Exception {
        if (launched != null) {
            return launched;
        }
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        List<String> entryPoints = new ArrayList<>();
        for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
            try (Reader in = new InputStreamReader(url.openStream())) {
                Mod mod = new Gson().fromJson(in, Mod.class);
                // Each mixins entry is read only as a config name; Fabric's fabric.mod.json may
                // also hold objects there, which this mapping cannot read, and a file without
                // mixins fails here where Fabric reads it as none.
                mod.mixins.forEach(Mixins::addConfiguration);
                // Only plain class names under the client key are taken, without Fabric's object
                // form with an adapter; a file with no client list makes addAll throw, where
                // Fabric treats it as empty.
                entryPoints.addAll(mod.entrypoints.get("client"));
            }
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        launched = new Launcher();
        for (String entryPoint : entryPoints) {
            ((ClientModInitializer) launched.loadClass(entryPoint).getConstructor().newInstance()).onInitializeClient();
        }
        return launched;
    }

    @Override
    protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!name.startsWith("net.minecraft.") && !name.startsWith("com.cyleria.") || findLoadedClass(name) != null) {
            return super.loadClass(name, resolve);
        }
        byte[] bytes = transformer.transformClassBytes(name, name, read(name));
        return defineClass(name, bytes, 0, bytes.length);
    }

    static byte[] read(String name) throws ClassNotFoundException {
        try (InputStream in = ClassLoader.getSystemResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) {
                throw new ClassNotFoundException(name);
            }
            return in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }

    private static final class Mod {
        List<String> mixins;
        Map<String, List<String>> entrypoints;
    }

    public static final class Service extends MixinServiceAbstract
            implements IClassBytecodeProvider, IGlobalPropertyService {

        private static final Map<IPropertyKey, Object> PROPERTIES = new HashMap<>();

        private record Key(String name) implements IPropertyKey {
        }

        @Override
        public void offer(IMixinInternal internal) {
            if (internal instanceof IMixinTransformerFactory offered) {
                factory = offered;
            }
            super.offer(internal);
        }

        @Override
        public String getName() {
            return "Stand-in launcher";
        }

        @Override
        public boolean isValid() {
            return true;
        }

        @Override
        public IClassProvider getClassProvider() {
            return null;
        }

        @Override
        public IClassBytecodeProvider getBytecodeProvider() {
            return this;
        }

        @Override
        public ITransformerProvider getTransformerProvider() {
            return null;
        }

        @Override
        public IClassTracker getClassTracker() {
            return null;
        }

        @Override
        public IMixinAuditTrail getAuditTrail() {
            return null;
        }

        @Override
        public Collection<String> getPlatformAgents() {
            return List.of();
        }

        @Override
        public IContainerHandle getPrimaryContainer() {
            return new ContainerHandleVirtual(getName());
        }

        @Override
        public InputStream getResourceAsStream(String name) {
            return ClassLoader.getSystemResourceAsStream(name);
        }

        @Override
        public ClassNode getClassNode(String name) throws ClassNotFoundException {
            return getClassNode(name, true, 0);
        }

        @Override
        public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException {
            return getClassNode(name, runTransformers, 0);
        }

        @Override
        public ClassNode getClassNode(String name, boolean runTransformers, int flags) throws ClassNotFoundException {
            ClassNode node = new ClassNode();
            new ClassReader(read(name)).accept(node, flags);
            return node;
        }

        @Override
        public IPropertyKey resolveKey(String name) {
            return new Key(name);
        }

        @Override
        public <T> T getProperty(IPropertyKey key) {
            return getProperty(key, null);
        }

        @Override
        public void setProperty(IPropertyKey key, Object value) {
            PROPERTIES.put(key, value);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getProperty(IPropertyKey key, T defaultValue) {
            return (T) PROPERTIES.getOrDefault(key, defaultValue);
        }

        @Override
        public String getPropertyString(IPropertyKey key, String defaultValue) {
            Object value = PROPERTIES.get(key);
            return value == null ? defaultValue : value.toString();
        }
    }
}
