/*
 * Parses English and Russian phrases with VoiceCommandParser and checks each interpreted form.
 * Each command then runs on a GameHost's mod, the host ticks, and the test checks the effect on
 * the mod's state, the player, the world, host.calls, host.sent or the keys held. expect stops all
 * tasks and ticks after each check, so the next phrase starts with an empty queue. Most tests turn
 * Baritone off first, so moving and mining use the mod's own tasks, and one test compares both
 * paths.
 */
package com.torvovo.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvovo.TorvoVoClient;
import com.torvovo.audio.LanguageMode;

import example.GameHost;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.class_2338;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class VoiceCommandParserTest {
    private final VoiceCommandParser parser = new VoiceCommandParser();
    private GameHost host;
    private TorvoVoClient mod;

    @BeforeEach
    void start() throws Exception {
        host = new GameHost();
        mod = host.mod;
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    /** Parses the phrase, checks its interpreted text, runs it on the mod and ticks the game. */
    private void say(String phrase, String interpreted, int ticks) {
        // Parsing alone changes nothing; only execute acts on the mod.
        ParsedCommand command = parser.parse(phrase);
        assertEquals(interpreted, command.interpreted(), phrase);
        command.execute(mod);
        host.ticks(ticks);
    }

    /** As say, then checks what the game shows and clears the task queue. */
    private void expect(String phrase, String interpreted, int ticks, BooleanSupplier effect) {
        say(phrase, interpreted, ticks);
        // On failure, the message lists the task status, keys, calls and slot.
        assertTrue(effect.getAsBoolean(), phrase + ": task " + mod.getCurrentTaskStatus() + ", keys " + host.pressedKeys()
                + ", calls " + host.calls + ", slot " + slot());
        // The stop and the tick release the keys and empty the queue before the next phrase.
        mod.stopAllTasks();
        host.tick();
    }

    private String status() {
        return mod.getCurrentTaskStatus();
    }

    private int slot() {
        return host.player.method_31548().field_7545;
    }

    private boolean called(String call) {
        return host.calls.stream().anyMatch(c -> c.startsWith(call));
    }

    private String screen() {
        return host.player.field_7512.getClass().getSimpleName();
    }

    private String block(int x, int y, int z) {
        return host.world.method_8320(new class_2338(x, y, z)).method_26204().toString();
    }

    @Test
    void systemCommandsInBothLanguages() throws Exception {
        // Case does not matter: "Baritone OFF" reads as "baritone off".
        say("Baritone OFF", "baritone off", 1);
        assertFalse(mod.isBaritoneReady());
        say("баритон включи", "baritone on", 1);
        assertTrue(mod.isBaritoneReady());
        // Turned off, so the moves below press keys instead of sending commands.
        host.command("voice baritone off");

        say("go forward", "move forward 5", 2);
        assertTrue(host.pressedKeys().contains("forward"));
        // Stop acts with no tick at all, and the status reads "stopped" at once.
        say("стоп", "stop", 0);
        assertEquals("stopped", status());
        say("go forward", "move forward 5", 2);
        say("cancel", "stop", 1);
        // "cancel" is read as stop, and the keys are released after one tick.
        assertEquals(List.of(), host.pressedKeys());

        say("pause", "pause", 1);
        assertTrue(mod.isPaused());
        say("продолжай", "resume", 1);
        assertFalse(mod.isPaused());
        say("пауза", "pause", 1);
        say("continue", "resume", 1);
        assertFalse(mod.isPaused());

        say("language russian", "language ru", 1);
        assertEquals(LanguageMode.RU, mod.getLanguageMode());
        say("язык авто", "language auto", 1);
        assertEquals(LanguageMode.AUTO, mod.getLanguageMode());

        say("mode build", "mode build", 1);
        assertEquals(VoiceMode.BUILD, mod.getVoiceMode());
        say("режим добычи", "mode mine", 1);
        assertEquals(VoiceMode.MINE, mod.getVoiceMode());

        say("beat minecraft", "autoplay on", 1);
        assertTrue(mod.isAutoplayEnabled());
        say("stop autoplay", "autoplay off", 1);
        assertFalse(mod.isAutoplayEnabled());
        say("пройди майнкрафт", "autoplay on", 1);
        say("выключи автоплей", "autoplay off", 1);
        assertFalse(mod.isAutoplayEnabled());
    }

    @Test
    void movementFamiliesUseTheModsOwnTasks() throws Exception {
        host.command("voice baritone off");
        expect("walk back", "move back 5", 2, () -> host.pressedKeys().contains("back"));
        expect("крадись вперёд", "move forward 5 sneak", 2, () -> host.pressedKeys().containsAll(List.of("forward", "sneak")));
        expect("run left", "move left 5 run", 2, () -> host.pressedKeys().containsAll(List.of("left", "sprint")));

        // The player is not reset between phrases, so turns add up: right 90 gives 90, left 90
        // brings it back to 0, then around gives 180. Look up 30 and down 30 work the same way.
        // Facing east or west sets -90 or 90 directly.
        expect("turn right", "turn right 90", 30, () -> host.player.method_36454() == 90f);
        expect("повернись налево", "turn left 90", 30, () -> host.player.method_36454() == 0f);
        expect("развернись", "turn around 180", 40, () -> host.player.method_36454() == 180f);
        expect("look up", "look up 30", 20, () -> host.player.method_36455() == -30f);
        expect("посмотри вниз", "look down 30", 20, () -> host.player.method_36455() == 0f);
        expect("face east", "face east", 60, () -> host.player.method_36454() == -90f);
        expect("на запад", "face west", 60, () -> host.player.method_36454() == 90f);
        // Spoken slots count from 1, so "slot 4" selects index 3.
        expect("slot 4", "slot 4", 1, () -> slot() == 3);
        expect("слот два", "slot 2", 1, () -> slot() == 1);
    }

    @Test
    void itemFamiliesInBothLanguages() throws Exception {
        host.command("voice baritone off");
        // "front" places at 0 64 1, and "up" places at 0 65 0.
        expect("place crafting table", "place crafting_table front", 2, () -> block(0, 64, 1).equals("minecraft:crafting_table"));
        expect("поставь печь вверх", "place furnace up", 2, () -> block(0, 65, 0).equals("minecraft:furnace"));
        expect("mine iron", "mine iron 5", 2, () -> status().equals("mining minecraft:iron_ore 0/5"));
        expect("добудь уголь", "mine coal 5", 2, () -> status().equals("mining minecraft:coal_ore 0/5"));
        expect("chop wood", "chop tree 5", 2, () -> status().equals("chopping #minecraft:logs 0/5"));
        expect("сруби дерево", "chop tree 5", 2, () -> status().equals("chopping #minecraft:logs 0/5"));
        expect("craft sticks", "craft stick 1", 2, () -> status().equals("crafting minecraft:stick 0/1"));
        // The iron pickaxe craft is seen through a clickRecipe call, not through the task status.
        expect("сделай железную кирку", "craft iron_pickaxe 1", 2, () -> called("clickRecipe 1 minecraft:iron_pickaxe"));
        // Smelting iron leaves raw_iron in slot 0 of field_7512.
        expect("smelt iron", "smelt iron 1", 4, () -> host.player.field_7512.method_7611(0).method_7677().toString().contains("raw_iron"));
        expect("переплавь золото", "smelt gold 1", 4, () -> status().equals("smelting minecraft:gold_ingot 0/1"));
        expect("attack the zombie", "attack zombie", 2, () -> status().startsWith("approaching minecraft:zombie"));
        expect("убей", "attack nearest hostile", 2, () -> status().startsWith("approaching minecraft:zombie"));
        // Put in slot 5 so that hold finds the sword there.
        host.player.method_31548().method_5447(5, GameHost.stack("iron_sword", 1));
        expect("take the iron sword", "hold iron_sword", 1, () -> slot() == 5);
        expect("возьми каменную кирку", "hold stone_pickaxe", 1, () -> slot() == 0);
        host.player.method_31548().method_5447(0, GameHost.stack("stick", 5));
        // The sticks are in slot 0, which the last hold left selected. Each drop takes one: 5 to
        // 4, then 4 to 3.
        expect("drop", "drop", 1, () -> host.player.method_31548().method_5438(0).method_7947() == 4);
        expect("выброси", "drop", 1, () -> host.player.method_31548().method_5438(0).method_7947() == 3);
        // The shield goes into the slot currently selected.
        host.player.method_31548().method_5447(slot(), GameHost.stack("shield", 1));
        expect("shield up", "shield up", 2, () -> host.pressedKeys().contains("use"));
        expect("щит", "shield up", 2, () -> host.pressedKeys().contains("use"));
        expect("pick up", "collect drops", 2, () -> status().equals("collecting drops"));
        expect("собери", "collect drops", 2, () -> status().equals("collecting drops"));
        expect("open the furnace", "open furnace", 1, () -> screen().equals("class_1720"));
        expect("открой верстак", "open crafting_table", 1, () -> screen().equals("CraftingScreenHandler"));
    }

    @Test
    void numbersAndDefaults() throws Exception {
        host.command("voice baritone off");
        // With no number, a move gets 5 and a slot gets 1, which is index 0.
        expect("go forward", "move forward 5", 2, () -> status().endsWith("/5"));
        expect("иди назад двадцать пять блоков", "move back 25", 2, () -> status().endsWith("/25"));
        // No turn came before in this test, so turning left 45 gives -45.
        expect("turn left 45 degrees", "turn left 45", 20, () -> host.player.method_36454() == -45f);
        expect("mine coal three", "mine coal 3", 2, () -> status().endsWith("0/3"));
        expect("slot", "slot 1", 1, () -> slot() == 0);
    }

    @Test
    void baritoneTasksWhenReadyElseTheModsOwn() throws Exception {
        // Baritone is ready by default, so moving forward 10 becomes a #goto 10 blocks along z.
        // The sleeps let each following command get past the cooldown.
        expect("go forward 10", "move forward 10", 2, () -> host.sent.contains("#goto 0 64 10"));
        Thread.sleep(200);
        expect("mine iron", "mine iron 5", 2, () -> host.sent.contains("#mine iron_ore deepslate_iron_ore"));
        Thread.sleep(200);
        expect("руби дерево", "chop tree 5", 2, () -> host.sent.get(host.sent.size() - 1).startsWith("#mine oak_log"));
        host.command("voice baritone off");
        // The count is kept so the check after the two phrases shows they sent nothing.
        int sent = host.sent.size();
        expect("go forward 10", "move forward 10", 2, () -> host.pressedKeys().contains("forward"));
        expect("mine iron", "mine iron 5", 2, () -> status().equals("mining minecraft:iron_ore 0/5"));
        assertEquals(sent, host.sent.size());
    }

    @Test
    void actionWithAnObjectItHasNoWordForIsUnsupported() {
        // Each action is known but its object is not, so the phrase queues one task that stays
        // idle and does nothing at all.
        String[][] cases = {{"craft a boat", "craft boat"}, {"attack the pig", "attack pig"}, {"go home", "move home"},
            {"язык клингонский", "language клингонский"}};
        for (String[] phrase : cases) {
            say(phrase[0], phrase[1], 0);
            assertEquals(1, mod.getQueueSize(), phrase[0]);
            host.tick();
            assertEquals("idle", status());
            assertEquals(List.of(), host.pressedKeys());
        }
        assertEquals(List.of(), host.calls);
        assertEquals(List.of(), host.sent);
        // An unknown language leaves the language mode at AUTO.
        assertEquals(LanguageMode.AUTO, mod.getLanguageMode());
    }

    @Test
    void unknownPhraseDoesNothing() {
        // Unrecognized text queues nothing.
        say("sing a song", "unrecognized: sing a song", 1);
        assertEquals(0, mod.getQueueSize());
        assertEquals("idle", status());
    }

    @Test
    void scoreIsTheShareOfKnownWords() {
        // The score is the share of words in the parser's vocabulary: "go home" has 1 of 2, giving
        // 0.5. Blank text gives 0.0.
        assertEquals(1.0, parser.scoreCommandLikelihood("Go forward 5 blocks"));
        assertEquals(1.0, parser.scoreCommandLikelihood("иди вперёд пять"));
        assertEquals(0.5, parser.scoreCommandLikelihood("go home"));
        assertEquals(0.0, parser.scoreCommandLikelihood("hello world"));
        assertEquals(0.0, parser.scoreCommandLikelihood("  "));
    }
}
