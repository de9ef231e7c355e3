// Example start (stubs/start runs it): the stand-in game with the mod at 20 ticks a second in the working folder, driven by lines on standard input.
package example;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class Start {
    private Start() {
    }

    /** Input lines: "/voice ..." (client command), "key F8" or "key 87" (GLFW code), "msg text" (incoming game message), "quit". */
    public static void main(String[] args) throws Exception {
        GameHost host = new GameHost(Path.of(""));
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    input.add(line.strip());
                }
            } catch (IOException e) {
                System.out.println("error> " + e.getMessage());
            }
            input.add("quit");
        }, "stdin");
        reader.setDaemon(true);
        reader.start();

        int chat = 0;
        int sent = 0;
        int calls = 0;
        int keys = 0;
        int acts = 0;
        String hand = null;
        List<String> pressed = List.of();
        List<String> hud = List.of();
        for (long next = System.nanoTime(); ; next += 50_000_000L) {
            // One line a tick, so each line's output is printed before the next is handled.
            String line = input.poll();
            if ("quit".equals(line)) {
                host.stop();
                System.out.println("stopped");
                return;
            } else if (line != null) {
                handle(host, line);
            }
            host.tick();
            chat = print("chat> ", host.chat, chat);
            sent = print("sent> ", host.sent, sent);
            calls = print("call> ", host.calls, calls);
            keys = print("game> ", host.keys, keys);
            acts = print("act> ", host.player.actions, acts);
            int slot = host.player.method_31548().field_7545;
            String inHand = "slot " + (slot + 1) + ": " + host.player.method_6047();
            if (!inHand.equals(hand)) {
                hand = inHand;
                System.out.println("hand> " + hand);
            }
            List<String> held = host.pressedKeys();
            if (!held.equals(pressed)) {
                pressed = held;
                System.out.println("keys> " + pressed);
            }
            List<String> frame = host.hud();
            for (int i = 0; i < frame.size(); i++) {
                if (i >= hud.size() || !frame.get(i).equals(hud.get(i))) {
                    System.out.println("hud> " + frame.get(i));
                }
            }
            if (frame.isEmpty() && !hud.isEmpty()) {
                System.out.println("hud> (not drawn)");
            }
            hud = List.copyOf(frame);
            Thread.sleep(Math.max(0, (next + 50_000_000L - System.nanoTime()) / 1_000_000L));
        }
    }

    private static void handle(GameHost host, String line) {
        if (line.startsWith("/")) {
            try {
                host.command(line);
            } catch (CommandSyntaxException e) {
                System.out.println("error> " + e.getMessage());
            }
        } else if (line.matches("key (F\\d+|\\d+)")) {
            String key = line.substring(4);
            // GLFW: F1 is 290.
            host.key(key.startsWith("F") ? 289 + Integer.parseInt(key.substring(1)) : Integer.parseInt(key));
        } else if (line.startsWith("msg ")) {
            if (!host.message(line.substring(4))) {
                System.out.println("hidden> " + line.substring(4));
            }
        } else if (!line.isEmpty()) {
            System.out.println("error> unknown input (use /command, key F8|CODE, msg TEXT, quit): " + line);
        }
    }

    /** Prints the entries added since {@code from}; returns the new count. */
    private static int print(String prefix, List<String> lines, int from) {
        for (int i = from; i < lines.size(); i++) {
            System.out.println(prefix + lines.get(i));
        }
        return lines.size();
    }
}
