/*
 * Hooks BlockRendererCompiler into Embeddium's block renderer registry without a compile-time
 * dependency, using only reflection and dynamic proxies. A populator proxy is registered once. For
 * each jf block it adds a shared renderer proxy to Embeddium's list. That renderer proxy pulls
 * state, pos and the region out of the render context, delegates to
 * EmbeddiumBakedEntityBlockCompiler.render, and maps the result back to Embeddium's enum.
 */
package dev.quadelix.mercfrontcore.client.compat;

import com.boehmod.blockfront.jf;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.quadelix.mercfrontcore.MercFrontCore;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

public final class EmbeddiumCompat {

    /**
     * Set before the try, so a call that fails is never retried and later calls return at once.
     */
    private static boolean attemptedRegistration;

    private EmbeddiumCompat() {}

    public static void registerBakedEntityBlockCompat() {
        if (attemptedRegistration) {
            return;
        }
        attemptedRegistration = true;

        try {
            ClassLoader loader = EmbeddiumCompat.class.getClassLoader();
            // Loading uses initialize=false. If Embeddium is absent, ClassNotFoundException ends
            // registration silently.
            Class<?> rendererRegistryClass = Class.forName("org.embeddedt.embeddium.api.BlockRendererRegistry", false, loader);
            Class<?> rendererClass = Class.forName("org.embeddedt.embeddium.api.BlockRendererRegistry$Renderer", false, loader);
            Class<?> populatorClass = Class.forName("org.embeddedt.embeddium.api.BlockRendererRegistry$RenderPopulator", false, loader);
            Class<?> renderResultClass = Class.forName("org.embeddedt.embeddium.api.BlockRendererRegistry$RenderResult", false, loader);

            Object registry = rendererRegistryClass.getMethod("instance").invoke(null);
            // Embeddium's result constants are resolved by name once and reused for every call.
            Object passResult = Enum.valueOf(renderResultClass.asSubclass(Enum.class), "PASS");
            Object overrideResult = Enum.valueOf(renderResultClass.asSubclass(Enum.class), "OVERRIDE");

            // Every method other than renderBlock, or a call with fewer than three arguments,
            // answers PASS. args[0] is the render context, read by reflection through state(),
            // pos() and localSlice(). args[2] is the vertex consumer.
            InvocationHandler rendererHandler = (proxy, method, args) -> {
                if (!"renderBlock".equals(method.getName()) || args == null || args.length < 3) {
                    return passResult;
                }

                Object renderContext = args[0];
                BlockState state = (BlockState)renderContext.getClass().getMethod("state").invoke(renderContext);
                BlockPos pos = (BlockPos)renderContext.getClass().getMethod("pos").invoke(renderContext);
                BlockAndTintGetter level = (BlockAndTintGetter)renderContext.getClass().getMethod("localSlice").invoke(renderContext);
                VertexConsumer vertexConsumer = (VertexConsumer)args[2];

                EmbeddiumBakedEntityBlockCompiler.Result result =
                        EmbeddiumBakedEntityBlockCompiler.render(state, pos, level, vertexConsumer);
                return result == EmbeddiumBakedEntityBlockCompiler.Result.OVERRIDE ? overrideResult : passResult;
            };

            // A single renderer proxy is created here and shared by every populator call.
            Object rendererProxy = Proxy.newProxyInstance(loader, new Class<?>[]{rendererClass}, rendererHandler);

            // Any other method, too few arguments, or a block that is not a jf returns null and
            // leaves the list untouched.
            InvocationHandler populatorHandler = (proxy, method, args) -> {
                if (!"fillCustomRenderers".equals(method.getName()) || args == null || args.length < 2) {
                    return null;
                }

                @SuppressWarnings("unchecked")
                List<Object> list = (List<Object>)args[0];
                Object renderContext = args[1];
                // The state is handled as Object and getBlock is invoked reflectively, so no cast
                // to BlockState is needed.
                Object state = renderContext.getClass().getMethod("state").invoke(renderContext);
                Object block = state.getClass().getMethod("getBlock").invoke(state);
                if (!(block instanceof jf)) {
                    return null;
                }

                list.add(rendererProxy);
                return null;
            };

            Object populatorProxy = Proxy.newProxyInstance(loader, new Class<?>[]{populatorClass}, populatorHandler);

            // The method is looked up with the populator interface as its parameter type, matching
            // the proxy passed in.
            Method registerMethod = rendererRegistryClass.getMethod("registerRenderPopulator", populatorClass);
            registerMethod.invoke(registry, populatorProxy);

            MercFrontCore.LOGGER.info("Registered Embeddium compatibility for BF baked entity blocks.");
        } catch (ClassNotFoundException ignored) {
        } catch (Throwable throwable) {
            // Any other failure, including reflective errors, is logged as a warning and
            // registration is not retried.
            MercFrontCore.LOGGER.warn("Failed to register Embeddium compatibility.", throwable);
        }
    }
}
