// Stand-in for Minecraft's class_309 (Keyboard): applies the given mixins' @Inject(HEAD) onKey handlers as Mixin would, then lets the key reach the game.
package net.minecraft;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public class class_309 {
    /** A concrete subclass per (abstract) mixin class, defined once per JVM. */
    private static final Map<Class<?>, Class<?>> IMPLS = new ConcurrentHashMap<>();

    /** Keys that reached the game: "key 87 action 1". */
    public final List<String> passed = new ArrayList<>();
    private final List<Object> targets = new ArrayList<>();
    private final List<Method> handlers = new ArrayList<>();

    public class_309(List<Class<?>> mixins) throws ReflectiveOperationException {
        for (Class<?> mixin : mixins) {
            for (Method method : mixin.getDeclaredMethods()) {
                Inject inject = method.getAnnotation(Inject.class);
                // Only @Inject handlers naming onKey at HEAD are applied; Mixin would also apply
                // every other injection and member.
                if (inject != null && Arrays.asList(inject.method()).contains("onKey")
                        && Arrays.stream(inject.at()).anyMatch(at -> at.value().equals("HEAD"))) {
                    method.setAccessible(true);
                    // Each handler runs on a generated subclass instance, not on this keyboard as
                    // a merged mixin would.
                    targets.add(IMPLS.computeIfAbsent(mixin, class_309::concreteSubclass).getDeclaredConstructor().newInstance());
                    handlers.add(method);
                }
            }
        }
    }

    public void onKey(long window, int key, int scancode, int action, int modifiers) {
        for (int i = 0; i < handlers.size(); i++) {
            CallbackInfo ci = new CallbackInfo("onKey", true);
            try {
                handlers.get(i).invoke(targets.get(i), window, key, scancode, action, modifiers, ci);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            if (ci.isCancelled()) {
                return;
            }
        }
        // Keys not cancelled are only recorded; the real keyboard would act on them.
        passed.add("key " + key + " action " + action);
    }

    private static Class<?> concreteSubclass(Class<?> mixin) {
        String parent = Type.getInternalName(mixin);
        ClassWriter writer = new ClassWriter(0);
        writer.visit(Opcodes.V17, Opcodes.ACC_PUBLIC | Opcodes.ACC_SUPER, parent + "$Impl", null, parent, null);
        MethodVisitor init = writer.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "()V", null, null);
        init.visitCode();
        init.visitVarInsn(Opcodes.ALOAD, 0);
        init.visitMethodInsn(Opcodes.INVOKESPECIAL, parent, "<init>", "()V", false);
        init.visitInsn(Opcodes.RETURN);
        init.visitMaxs(1, 1);
        init.visitEnd();
        writer.visitEnd();
        try {
            return MethodHandles.privateLookupIn(mixin, MethodHandles.lookup()).defineClass(writer.toByteArray());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
