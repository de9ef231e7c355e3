/*
 * Drives Baritone by sending #-prefixed command text through the game client, tracking whether its
 * classes load, whether use is enabled, and whether a command is still driving. The public actions
 * all funnel into sendCommandInternal, which checks readiness and a live client, enforces the
 * cooldown, sends a one-time batch of quiet settings, and records status text. Driving is a timed
 * flag: commands set a deadline, keepDriving pushes it later, and isDriving clears it once it
 * passes.
 */
package com.torvovo.baritone;

import com.torvovo.task.impl.MoveTask;

import java.util.Locale;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_310;

import org.slf4j.Logger;

public final class BaritoneBridge
{
    /**
     * A command within 160 ms of the previous sent one is dropped and returns false; nothing is
     * queued.
     */
    private static final long COMMAND_COOLDOWN_MS = 160L;
    /**
     * Sent once per detection or re-enable to switch off Baritone's rendering and chat output;
     * quietSetupApplied stops them being resent with every command.
     */
    private static final String[] QUIET_SETUP_COMMANDS = {
        "set renderPath false",
        "set renderGoal false",
        "set renderSelectionBoxes false",
        "set renderSelection false",
        "set renderSelectionCorners false",
        "set renderCachedChunks false",
        "set chatDebug false",
        "set echoCommands false",
        "set desktopNotifications false",
        "set useMessageTag true",
        "set shortBaritonePrefix true"
    };

    private final Logger logger;
    private boolean available;
    private boolean enabled = true;
    private boolean driving;
    private long drivingUntilMs;
    private long lastCommandMs;
    private String status = "init";
    private String lastCommand = "none";
    private boolean quietSetupApplied;

    public BaritoneBridge(Logger logger)
    {
        this.logger = logger;
        this.detect();
    }

    /**
     * Either class being loadable counts as present; any Throwable, including linkage errors,
     * marks Baritone missing. Success clears quietSetupApplied so the settings batch goes out
     * again.
     */
    public void detect()
    {
        try
        {
            try
            {
                Class.forName("baritone.BaritoneProvider");
            }
            catch (ClassNotFoundException ignored)
            {
                // Fall back to the API package
                Class.forName("baritone.api.BaritoneAPI");
            }

            this.available = true;
            this.status = "available";
            this.quietSetupApplied = false;
        }
        catch (Throwable t)
        {
            this.available = false;
            this.status = "missing";
            this.logger.warn("Baritone API not found in classpath: {}", t.toString());
        }
    }

    public boolean isAvailable()
    {
        return this.available;
    }

    public boolean isEnabled()
    {
        return this.enabled;
    }

    public void setEnabled(boolean enabled)
    {
        if (!enabled)
        {
            // Stop while still enabled so the command is actually sent
            this.stop();
        }

        this.enabled = enabled;

        if (!enabled)
        {
            this.status = "disabled";
        }
        else if (this.available)
        {
            this.status = "available";
            // Clearing the flag makes applyQuietSetup send the whole batch again on re-enable.
            this.quietSetupApplied = false;
            this.applyQuietSetup();
        }
    }

    public boolean isReady()
    {
        return this.available && this.enabled;
    }

    /**
     * Expires the flag lazily: the first call after drivingUntilMs clears driving. Before the
     * deadline it still reports false while Baritone is missing or disabled.
     */
    public boolean isDriving()
    {
        if (!this.driving)
        {
            return false;
        }

        if (System.currentTimeMillis() > this.drivingUntilMs)
        {
            this.driving = false;
            return false;
        }

        return this.isReady();
    }

    public String getStatus()
    {
        return this.status;
    }

    public String getLastCommand()
    {
        return this.lastCommand;
    }

    /**
     * Clears driving first, so local state stops even if the command is refused; when the command
     * is sent, or refused by the readiness or client checks, the "stopped" status is overwritten.
     */
    public boolean stop()
    {
        this.driving = false;
        this.status = "stopped";
        return this.sendCommandInternal("stop", false, 0L);
    }

    public boolean gotoBlock(class_2338 pos)
    {
        if (pos == null)
        {
            return false;
        }

        String command = "goto " + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260();
        return this.sendCommandInternal(command, true, 90000L);
    }

    public boolean gotoRelative(class_243 origin, float yaw, MoveTask.Direction direction, double distance)
    {
        if (origin == null || direction == null)
        {
            return false;
        }

        // With yaw 0, forward is (0,0,1), back (0,0,-1), left (1,0,0) and right (-1,0,0); with yaw
        // 90, forward becomes (-1,0,0).
        double yawRad = Math.toRadians(yaw);
        double sin = Math.sin(yawRad);
        double cos = Math.cos(yawRad);

        class_243 unit = switch (direction)
        {
            case FORWARD -> new class_243(-sin, 0.0D, cos);
            case BACK -> new class_243(sin, 0.0D, -cos);
            case LEFT -> new class_243(cos, 0.0D, sin);
            case RIGHT -> new class_243(-cos, 0.0D, -sin);
        };

        // Distances below 1, including zero or negative ones, become 1, so the goal is at least
        // one unit from origin along the direction.
        double clampedDistance = Math.max(1.0D, distance);
        class_2338 target = class_2338.method_49638(origin.method_1019(unit.method_1021(clampedDistance)));
        return this.gotoBlock(target);
    }

    public boolean mine(String blockIdOrTag)
    {
        String query = this.toMineQuery(blockIdOrTag);
        if (query == null || query.isBlank())
        {
            return false;
        }

        return this.sendCommandInternal("mine " + query, true, 180000L);
    }

    public boolean explore(int x, int z)
    {
        return this.sendCommandInternal("explore " + x + " " + z, true, 180000L);
    }

    /**
     * Only extends the deadline, to at least 500 ms from now: extendMs 200 still keeps driving 500
     * ms, and a later existing deadline is kept. When not ready it clears driving instead.
     */
    public void keepDriving(long extendMs)
    {
        if (!this.isReady())
        {
            this.driving = false;
            return;
        }

        this.driving = true;
        this.drivingUntilMs = Math.max(this.drivingUntilMs, System.currentTimeMillis() + Math.max(500L, extendMs));
    }

    private boolean sendCommandInternal(String command, boolean markDriving, long driveMs)
    {
        if (!this.isReady())
        {
            this.status = this.available ? "disabled" : "missing";
            return false;
        }

        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null || client.method_1562() == null)
        {
            this.status = "no client";
            return false;
        }

        String trimmed = command == null ? "" : command.trim();
        if (trimmed.isBlank())
        {
            return false;
        }

        long now = System.currentTimeMillis();
        // Checked before lastCommandMs is updated, so rejected calls don't restart the cooldown
        // window.
        if (now - this.lastCommandMs < COMMAND_COOLDOWN_MS)
        {
            return false;
        }

        this.lastCommandMs = now;

        // A leading # is stripped and then re-added, so "#stop" and "stop" both send #stop.
        String normalized = trimmed.startsWith("#") ? trimmed.substring(1) : trimmed;
        // The quiet batch goes out just before the first real command and bypasses the cooldown.
        this.applyQuietSetup();
        client.method_1562().method_45729("#" + normalized);
        this.lastCommand = normalized;
        this.status = "cmd: " + normalized;

        if (markDriving)
        {
            this.driving = true;
            this.drivingUntilMs = now + Math.max(1000L, driveMs);
        }
        else
        {
            this.driving = false;
            this.drivingUntilMs = 0L;
        }

        return true;
    }

    private void applyQuietSetup()
    {
        if (!this.isReady() || this.quietSetupApplied)
        {
            return;
        }

        class_310 client = class_310.method_1551();
        if (client == null || client.method_1562() == null)
        {
            return;
        }

        // A failure leaves quietSetupApplied false, so the next sent command retries the whole
        // batch.
        try
        {
            for (String command : QUIET_SETUP_COMMANDS)
            {
                client.method_1562().method_45729("#" + command);
            }

            this.quietSetupApplied = true;
            this.status = "available (quiet)";
        }
        catch (Throwable t)
        {
            this.logger.debug("Failed to apply Baritone quiet setup", t);
        }
    }

    /**
     * Lowercases and trims, then turns ids into Baritone block names: the logs tag and four ores
     * expand to fixed lists, ores gaining deepslate variants, other minecraft: ids lose the
     * namespace, other # tags give an empty string, and anything else passes through. Example: "
     * Minecraft:Iron_Ore " becomes "iron_ore deepslate_iron_ore".
     */
    private String toMineQuery(String blockIdOrTag)
    {
        if (blockIdOrTag == null || blockIdOrTag.isBlank())
        {
            return "";
        }

        String value = blockIdOrTag.toLowerCase(Locale.ROOT).trim();

        if (value.startsWith("#minecraft:logs"))
        {
            return "oak_log birch_log spruce_log jungle_log acacia_log dark_oak_log mangrove_log cherry_log";
        }

        return switch (value)
        {
            case "minecraft:coal_ore" -> "coal_ore deepslate_coal_ore";
            case "minecraft:iron_ore" -> "iron_ore deepslate_iron_ore";
            case "minecraft:gold_ore" -> "gold_ore deepslate_gold_ore";
            case "minecraft:diamond_ore" -> "diamond_ore deepslate_diamond_ore";
            case "minecraft:stone" -> "stone";
            default ->
            {
                if (value.startsWith("minecraft:"))
                {
                    yield value.substring("minecraft:".length());
                }

                if (value.startsWith("#"))
                {
                    // Unsupported generic tag fallback.
                    yield "";
                }

                // Pass any other value through unchanged.
                yield value;
            }
        };
    }
}
