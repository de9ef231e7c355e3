// Stand-in for Minecraft's class_1297 (Entity): position, look and a few flags as plain public values.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    private final class_1299<?> type;
    private final class_1937 world;
    private final UUID uuid = UUID.randomUUID();
    public double x;
    public double y;
    public double z;
    public float yaw;
    public float pitch;
    public float headYaw;
    public float width = 0.6f;
    public float height = 1.8f;
    public boolean alive = true;
    public boolean touchingWater;

    public class_1297(class_1299<?> type, class_1937 world, double x, double y, double z) {
        this.type = type;
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public class_1937 method_37908() {
        return world;
    }

    public class_2338 method_24515() {
        return class_2338.method_49637(x, y, z);
    }

    public class_243 method_19538() {
        return new class_243(x, y, z);
    }

    public class_238 method_5829() {
        return new class_238(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public void method_36457(float pitch) {
        this.pitch = pitch;
    }

    public void method_5847(float headYaw) {
        this.headYaw = headYaw;
    }

    /** Eye position: 0.9 of the height (1.62 for the player). */
    public class_243 method_5836(float tickDelta) {
        // tickDelta is ignored here; Minecraft interpolates from the previous tick's position.
        return new class_243(x, y + height * 0.9, z);
    }

    public class_243 method_5720() {
        double yawRad = Math.toRadians(yaw);
        double pitchRad = Math.toRadians(pitch);
        return new class_243(-Math.sin(yawRad) * Math.cos(pitchRad), -Math.sin(pitchRad), Math.cos(yawRad) * Math.cos(pitchRad));
    }

    public double method_5858(class_1297 other) {
        return method_19538().method_1025(other.method_19538());
    }

    public boolean method_5799() {
        return touchingWater;
    }

    public class_2350 method_5735() {
        return class_2350.fromYaw(yaw);
    }

    public boolean method_5805() {
        return alive;
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_1299<?> method_5864() {
        return type;
    }

    public float method_17682() {
        return height;
    }
}
