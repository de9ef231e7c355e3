// Stand-in for Minecraft's class_310 (MinecraftClient): the client singleton; execute() queues work for the host's tick.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public class class_310 implements Executor {
    private static class_310 instance;

    public class_746 field_1724;
    public class_638 field_1687;
    public class_315 field_1690 = new class_315();
    public class_636 field_1761 = new class_636(this);
    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();
    private final class_634 networkHandler = new class_634();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /** Each new client becomes the singleton, so hosts can run one after another. */
    public class_310() {
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_634 method_1562() {
        return networkHandler;
    }

    /** null closes the screen and puts the player's own menu back. */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen == null && field_1724 != null) {
            field_1724.field_7512 = field_1724.field_7498;
        }
    }

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Host side: runs what was posted with execute. */
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }
}
