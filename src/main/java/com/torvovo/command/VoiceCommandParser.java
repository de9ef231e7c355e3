/*
 * Parsing turns the text into lowercase tokens, maps each token to its canonical word and first
 * tries keywordCommand on the whole phrase. Otherwise, the first word that belongs to an action
 * family selects a builder. Builders pick their arguments with find, which returns the first match
 * in phrase order. Counts come from NumberParser on the rebuilt phrase, with defaults when no
 * number is spoken. A builder returns null when its argument is missing, and action then turns
 * that into an UnsupportedTask naming the leftover words. Each Task is created only when the
 * returned command runs against the client.
 */
package com.torvovo.command;

import com.torvovo.TorvoVoClient;
import com.torvovo.audio.LanguageMode;
import com.torvovo.task.Task;
import com.torvovo.task.impl.AttackNearestTask;
import com.torvovo.task.impl.BaritoneMineTask;
import com.torvovo.task.impl.BaritoneMoveTask;
import com.torvovo.task.impl.ChopTreeTask;
import com.torvovo.task.impl.CollectNearbyDropsTask;
import com.torvovo.task.impl.CraftItemTask;
import com.torvovo.task.impl.DropSelectedTask;
import com.torvovo.task.impl.FaceDirectionTask;
import com.torvovo.task.impl.HoldItemTask;
import com.torvovo.task.impl.LookTask;
import com.torvovo.task.impl.MineBlockTask;
import com.torvovo.task.impl.MoveTask;
import com.torvovo.task.impl.MovementMode;
import com.torvovo.task.impl.PlaceBlockTask;
import com.torvovo.task.impl.RaiseShieldTask;
import com.torvovo.task.impl.RelativePlacement;
import com.torvovo.task.impl.RotateTask;
import com.torvovo.task.impl.SelectSlotTask;
import com.torvovo.task.impl.SmeltItemTask;
import com.torvovo.task.impl.UnsupportedTask;
import com.torvovo.task.impl.UseNearestBlockTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Turns a final phrase, English or Russian, into a ParsedCommand. Every known word maps to one
 * canonical English word; the grammar reads only canonical words, and the same table gives the
 * command-likelihood score.
 */
public final class VoiceCommandParser {
    /**
     * Blocks moved when the phrase has no number.
     */
    private static final int MOVE_BLOCKS = 5;
    private static final int TURN_DEGREES = 90;
    private static final int LOOK_DEGREES = 30;
    private static final int GATHER_COUNT = 5;
    private static final int CRAFT_COUNT = 1;
    private static final int SLOT = 1;
    /**
     * Passed to CollectNearbyDropsTask together with the radius.
     */
    private static final int COLLECT_TICKS = 90;
    private static final double COLLECT_RADIUS = 10.0;
    /**
     * The leading # makes this a block tag; both chop paths receive it.
     */
    private static final String LOGS = "#minecraft:logs";

    /**
     * Every known word (lowercase, ё written е), as "canonical: synonyms" groups split by "|" or a
     * line; the canonical word stands for itself too. "-" gathers the fillers.
     */
    private static final Map<String, String> WORDS = table("""
            stop: cancel halt стоп стой хватит отмена останови остановись
            pause: пауза | resume: continue продолжай продолжи
            language: язык языка | english: en английский англ | russian: ru русский рус
            auto: automatic авто автоматический | mode: режим
            mine: mining dig добудь добыть добыча добычи копай копать накопай
            build: building строй строить строительство строительства
            fight: combat бой боя боевой сражение | explore: exploring исследование исследования разведка
            autoplay: автоплей автоигра | minecraft: майнкрафт | beat | baritone: баритон баритона
            on: enable start включи включить запусти | off: disable выключи выключить отключи
            go: move иди пройди двигайся | walk: шагай | run: sprint беги | sneak: крадись
            forward: ahead вперед прямо | back: backward backwards назад
            left: налево влево | right: направо вправо | up: вверх наверх | down: вниз
            turn: rotate повернись поверни | around: развернись кругом | look: посмотри смотри глянь
            face | north: север | south: юг | east: восток | west: запад
            stone: cobblestone камень камня каменную каменный каменная | coal: уголь угля
            iron: железо железа железную железный железная | gold: golden золото золота золотую золотой
            diamond: diamonds алмаз алмазы алмазов алмазную алмазный | obsidian: обсидиан обсидиана
            wood: wooden деревянную деревянный деревянная | chop: руби сруби
            tree: trees log logs дерево дерева деревья | smelt: переплавь расплавь
            craft: make скрафти сделай создай | planks: plank доски досок | stick: sticks палки палок палку
            table: верстак | furnace: печь печку | pickaxe: pickaxes кирку кирка | sword: swords меч | shield: щит
            attack: kill hit атакуй убей бей | zombie: зомби | skeleton: скелет скелета
            creeper: крипер крипера | spider: паук паука | enderman: эндермен эндермена | blaze: ифрит ифрита блейз
            hold: take equip возьми держи | slot: слот | drop: throw выброси брось выкинь
            place: put поставь положи | block | collect: pick собери подбери | open: открой
            -: the a an to please blocks degrees degree times some me crafting пожалуйста
            -: блок блока блоков градус градуса градусов на в мне штук штуки
            """);
    /** Canonical words that start an action, as "family: words" groups; a family starts itself. */
    private static final Map<String, String> FAMILIES = table("""
            move: go walk run sneak | turn: around | look | face: north south east west
            mine | chop | craft | smelt | attack | hold | slot | drop | place | shield: block | collect | open
            """);
    /**
     * Maps a canonical material word to the block id that mine asks for.
     */
    private static final Map<String, String> ORES = Map.of("stone", "minecraft:stone", "coal", "minecraft:coal_ore",
            "iron", "minecraft:iron_ore", "gold", "minecraft:gold_ore", "diamond", "minecraft:diamond_ore",
            "obsidian", "minecraft:obsidian");
    /**
     * Maps a canonical word to the tool id prefix: wood becomes wooden and gold becomes golden.
     */
    private static final Map<String, String> MATERIALS = Map.of("wood", "wooden", "stone", "stone", "iron", "iron",
            "gold", "golden", "diamond", "diamond");
    /**
     * These are yaw values for each compass word.
     */
    private static final Map<String, Float> COMPASS = Map.of("south", 0f, "west", 90f, "north", 180f, "east", -90f);
    private static final Set<String> MOBS = Set.of("zombie", "skeleton", "creeper", "spider", "enderman", "blaze");
    /**
     * Only these items can be placed or opened.
     */
    private static final Set<String> STATIONS = Set.of("crafting_table", "furnace");
    /**
     * Upper-cased, these names match MoveTask.Direction constants.
     */
    private static final List<String> MOVES = List.of("forward", "back", "left", "right");

    public ParsedCommand parse(String text) {
        List<String> raw = tokens(text);
        // Unknown tokens, digits among them, pass through unchanged.
        List<String> words = raw.stream().map(w -> WORDS.getOrDefault(w, w)).toList();
        ParsedCommand command = keywordCommand(words, raw);
        if (command != null) {
            return command;
        }
        // The first family word in phrase order wins. For "иди вперед 3", the words are go,
        // forward, 3; go belongs to move, and move then reads forward and the number.
        for (String word : words) {
            String family = FAMILIES.get(word);
            if (family != null) {
                return action(family, words, raw);
            }
        }
        // The result is unknown only when there is neither a keyword nor a family word.
        return ParsedCommand.unknown(text);
    }

    public double scoreCommandLikelihood(String text) {
        List<String> raw = tokens(text);
        if (raw.isEmpty()) {
            return 0.0;
        }
        // For "mine iron please now", mine, iron and please are known and now is not, so the score
        // is 3 / 4 = 0.75.
        long known = raw.stream().filter(w -> WORDS.containsKey(w) || isNumber(w)).count();
        return (double) known / raw.size();
    }

    /**
     * Commands found by a keyword anywhere in the phrase: the system ones (autoplay before stop, so
     * "stop autoplay" turns autoplay off), then mode.
     */
    private static ParsedCommand keywordCommand(List<String> words, List<String> raw) {
        // Because of the table mapping, off also covers disable and выключи, and stop also covers
        // cancel and хватит.
        boolean off = words.contains("off") || words.contains("stop");
        // Either word is enough, so "beat minecraft" starts autoplay.
        if (words.contains("autoplay") || words.contains("minecraft")) {
            return off ? ParsedCommand.of("autoplay off", TorvoVoClient::stopAutoplay)
                    : ParsedCommand.of("autoplay on", TorvoVoClient::startBestEffortRun);
        }
        if (words.contains("baritone")) {
            return ParsedCommand.of("baritone " + (off ? "off" : "on"), c -> c.getBaritoneBridge().setEnabled(!off));
        }
        // Stop is checked after autoplay and baritone, so "stop baritone" disables Baritone rather
        // than stopping tasks.
        if (words.contains("stop")) {
            return ParsedCommand.of("stop", TorvoVoClient::stopAllTasks);
        }
        if (words.contains("pause")) {
            return ParsedCommand.of("pause", c -> c.setPaused(true));
        }
        if (words.contains("resume")) {
            return ParsedCommand.of("resume", c -> c.setPaused(false));
        }
        if (words.contains("language")) {
            // The first of these words in the phrase is passed on; "language" without one becomes
            // unsupported.
            String word = find(words, List.of("english", "russian", "auto"));
            if (word == null) {
                return unsupported("language", words, raw);
            }
            LanguageMode mode = LanguageMode.fromString(word);
            return ParsedCommand.of("language " + mode.asHudString(), c -> c.setLanguageMode(mode));
        }
        if (words.contains("mode")) {
            String word = find(words, List.of("mine", "build", "fight", "explore"));
            if (word == null) {
                return unsupported("mode", words, raw);
            }
            VoiceMode mode = VoiceMode.fromString(word);
            return ParsedCommand.of("mode " + mode.asHudString(), c -> c.setVoiceMode(mode));
        }
        return null;
    }

    /**
     * Builds the command of the family whose word came first. When its object is missing, the
     * family's default is used if nothing else was said, else the result is an UnsupportedTask.
     */
    private static ParsedCommand action(String family, List<String> words, List<String> raw) {
        // The phrase is rebuilt from lowercase tokens without punctuation, and NumberParser reads
        // counts from it.
        String phrase = String.join(" ", raw);
        // bare is computed with the family first found, before any redirection to face.
        boolean bare = leftovers(family, words, raw).isEmpty();
        // "turn north" or "посмотри на юг" is handled as face.
        if ((family.equals("turn") || family.equals("look")) && find(words, COMPASS.keySet()) != null) {
            family = "face";
        }
        ParsedCommand command = switch (family) {
            case "move" -> move(words, phrase, bare);
            case "turn" -> turn(words, phrase);
            case "look" -> look(words, phrase);
            case "face" -> face(words);
            case "mine" -> mine(words, phrase);
            case "chop" -> chop(words, phrase, bare);
            case "craft" -> craft(words, phrase);
            case "smelt" -> smelt(words, phrase);
            case "attack" -> attack(words, bare);
            case "hold" -> hold(words);
            case "slot" -> slot(phrase);
            case "drop" -> enqueue("drop", c -> new DropSelectedTask());
            case "place" -> place(words);
            case "shield" -> enqueue("shield up", c -> new RaiseShieldTask());
            case "collect" -> enqueue("collect drops", c -> new CollectNearbyDropsTask(COLLECT_TICKS, COLLECT_RADIUS));
            case "open" -> open(words);
            default -> null;
        };
        // A builder that returned null, or a family with no case, becomes an UnsupportedTask.
        return command != null ? command : unsupported(family, words, raw);
    }

    private static ParsedCommand move(List<String> words, String phrase, boolean bare) {
        String direction = find(words, MOVES);
        // "go" alone moves forward, but "go up" returns null, because up is not a move direction.
        if (direction == null && !bare) {
            return null;
        }
        MoveTask.Direction dir = direction == null ? MoveTask.Direction.FORWARD
                : MoveTask.Direction.valueOf(direction.toUpperCase(Locale.ROOT));
        MovementMode mode = words.contains("run") ? MovementMode.RUN
                : words.contains("sneak") ? MovementMode.SNEAK : MovementMode.WALK;
        // "run left 10" gives "move left 10 run"; a phrase with no number moves 5 blocks at walk.
        int blocks = NumberParser.firstOrDefault(phrase, MOVE_BLOCKS);
        String shown = "move " + dir.name().toLowerCase(Locale.ROOT) + " " + blocks
                + (mode == MovementMode.WALK ? "" : " " + mode.name().toLowerCase(Locale.ROOT));
        // Baritone readiness is checked when the command runs, not when it is parsed.
        return enqueue(shown, c -> c.isBaritoneReady() ? new BaritoneMoveTask(blocks, dir, mode)
                : new MoveTask(blocks, dir, mode));
    }

    private static ParsedCommand turn(List<String> words, String phrase) {
        String direction = find(words, List.of("left", "right", "around"));
        if (direction == null) {
            return null;
        }
        // Around always turns 180 and ignores numbers; "turn left 45" gives a yaw of -45.
        int degrees = direction.equals("around") ? 180 : NumberParser.firstOrDefault(phrase, TURN_DEGREES);
        float yaw = direction.equals("left") ? -degrees : degrees;
        return enqueue("turn " + direction + " " + degrees, c -> new RotateTask(yaw));
    }

    private static ParsedCommand look(List<String> words, String phrase) {
        String direction = find(words, List.of("up", "down"));
        if (direction == null) {
            return null;
        }
        int degrees = NumberParser.firstOrDefault(phrase, LOOK_DEGREES);
        // Up uses a negative pitch, so "look up" gives -30.
        float pitch = direction.equals("up") ? -degrees : degrees;
        return enqueue("look " + direction + " " + degrees, c -> new LookTask(pitch));
    }

    private static ParsedCommand face(List<String> words) {
        String direction = find(words, COMPASS.keySet());
        if (direction == null) {
            return null;
        }
        float yaw = COMPASS.get(direction);
        return enqueue("face " + direction, c -> new FaceDirectionTask(yaw));
    }

    private static ParsedCommand mine(List<String> words, String phrase) {
        String ore = find(words, ORES.keySet());
        if (ore == null) {
            return null;
        }
        String id = ORES.get(ore);
        // "добудь 10 железа" gives iron, minecraft:iron_ore and 10.
        int count = NumberParser.firstOrDefault(phrase, GATHER_COUNT);
        return enqueue("mine " + ore + " " + count, c -> c.isBaritoneReady() ? new BaritoneMineTask(id, count)
                : new MineBlockTask(id, count));
    }

    private static ParsedCommand chop(List<String> words, String phrase, boolean bare) {
        // Chop with nothing else defaults to trees, while "chop stone" becomes unsupported.
        if (find(words, List.of("tree", "wood")) == null && !bare) {
            return null;
        }
        int count = NumberParser.firstOrDefault(phrase, GATHER_COUNT);
        return enqueue("chop tree " + count, c -> c.isBaritoneReady() ? new BaritoneMineTask(LOGS, count)
                : new ChopTreeTask(count, LOGS));
    }

    /** Planks match any wood type; sticks and the crafting table need no table, the rest do. */
    private static ParsedCommand craft(List<String> words, String phrase) {
        String item = item(words);
        if (item == null) {
            return null;
        }
        int count = NumberParser.firstOrDefault(phrase, CRAFT_COUNT);
        // "craft iron pickaxe" gives iron_pickaxe with a table. Planks take the separate
        // ANY_PLANKS branch below, without a table.
        boolean needsTable = !item.equals("stick") && !item.equals("crafting_table");
        return enqueue("craft " + item + " " + count, c -> item.equals("planks")
                ? new CraftItemTask("minecraft:planks", count, false, CraftItemTask.MatchMode.ANY_PLANKS)
                : new CraftItemTask("minecraft:" + item, count, needsTable));
    }

    private static ParsedCommand smelt(List<String> words, String phrase) {
        String metal = find(words, List.of("iron", "gold"));
        if (metal == null) {
            return null;
        }
        int count = NumberParser.firstOrDefault(phrase, CRAFT_COUNT);
        // "smelt iron 3" turns minecraft:raw_iron into three minecraft:iron_ingot.
        return enqueue("smelt " + metal + " " + count,
                c -> new SmeltItemTask("minecraft:raw_" + metal, "minecraft:" + metal + "_ingot", count));
    }

    private static ParsedCommand attack(List<String> words, boolean bare) {
        String mob = find(words, MOBS);
        if (mob == null && !bare) {
            return null;
        }
        // A bare attack passes null and is shown as "nearest hostile"; "attack cow" leaves cow
        // over and becomes unsupported.
        String id = mob == null ? null : "minecraft:" + mob;
        return enqueue("attack " + (mob == null ? "nearest hostile" : mob), c -> new AttackNearestTask(id));
    }

    private static ParsedCommand hold(List<String> words) {
        String item = item(words);
        if (item == null) {
            return null;
        }
        // Planks are held as oak_planks specifically.
        String id = "minecraft:" + (item.equals("planks") ? "oak_planks" : item);
        return enqueue("hold " + item, c -> new HoldItemTask(id));
    }

    private static ParsedCommand slot(String phrase) {
        int slot = NumberParser.firstOrDefault(phrase, SLOT);
        // The spoken slot counts from 1 and the task counts from 0, so "slot 3" selects index 2;
        // the default selects index 0.
        return enqueue("slot " + slot, c -> new SelectSlotTask(slot - 1));
    }

    private static ParsedCommand place(List<String> words) {
        String item = item(words);
        if (item == null || !STATIONS.contains(item)) {
            return null;
        }
        // Up is checked before down, and front is used when neither word appears.
        RelativePlacement where = words.contains("up") ? RelativePlacement.UP
                : words.contains("down") ? RelativePlacement.DOWN : RelativePlacement.FRONT;
        return enqueue("place " + item + " " + where.name().toLowerCase(Locale.ROOT),
                c -> new PlaceBlockTask("minecraft:" + item, where));
    }

    private static ParsedCommand open(List<String> words) {
        String item = item(words);
        if (item == null || !STATIONS.contains(item)) {
            return null;
        }
        return enqueue("open " + item, c -> new UseNearestBlockTask("minecraft:" + item));
    }

    /** The item id (without namespace) of the craft words; a tool with no material is wooden. */
    private static String item(List<String> words) {
        // The first item word in the phrase wins.
        for (String word : words) {
            switch (word) {
                case "planks", "stick", "furnace", "shield":
                    return word;
                case "table":
                    return "crafting_table";
                case "pickaxe", "sword":
                    // The first material word anywhere in the phrase is used, so "diamond pickaxe"
                    // gives diamond_pickaxe and "gold sword" gives golden_sword.
                    String material = find(words, MATERIALS.keySet());
                    return (material == null ? "wooden" : MATERIALS.get(material)) + "_" + word;
                default:
                    break;
            }
        }
        return null;
    }

    /** Names what was asked: the words other than the family's own, fillers and numbers. */
    private static ParsedCommand unsupported(String family, List<String> words, List<String> raw) {
        // For "attack cow" this gives "attack cow", and the task message reads "unsupported:
        // attack cow".
        List<String> asked = new ArrayList<>(List.of(family));
        asked.addAll(leftovers(family, words, raw));
        String shown = String.join(" ", asked);
        return enqueue(shown, c -> new UnsupportedTask("unsupported: " + shown));
    }

    private static List<String> leftovers(String family, List<String> words, List<String> raw) {
        List<String> rest = new ArrayList<>();
        for (int i = 0; i < words.size(); i++) {
            String word = words.get(i);
            // Fillers, block, the family word, other words of the same family and numbers are
            // skipped. Indexes line up because words maps raw one to one, and the raw spelling is
            // reported.
            if (!word.equals("-") && !word.equals("block") && !word.equals(family)
                    && !family.equals(FAMILIES.get(word)) && !isNumber(raw.get(i))) {
                rest.add(raw.get(i));
            }
        }
        return rest;
    }

    private static ParsedCommand enqueue(String interpreted, Function<TorvoVoClient, Task> task) {
        // The task function is applied only when the command executes, so it sees the client state
        // at that moment.
        return ParsedCommand.of(interpreted, c -> c.enqueueTask(task.apply(c)));
    }

    private static String find(List<String> words, Collection<String> options) {
        // The result follows phrase order, not the order of options.
        for (String word : words) {
            if (options.contains(word)) {
                return word;
            }
        }
        return null;
    }

    private static boolean isNumber(String word) {
        // A token counts as a number if it is all digits or NumberParser reads a positive value
        // from it.
        return word.chars().allMatch(Character::isDigit) || NumberParser.firstOrDefault(word, 0) > 0;
    }

    private static List<String> tokens(String text) {
        if (text == null) {
            return List.of();
        }
        // Replacing ё with е means the tables need only е spellings.
        String clean = text.toLowerCase(Locale.ROOT).replace('ё', 'е');
        // Splitting on runs of anything but letters and digits turns "turn, left!" into turn and
        // left.
        return Arrays.stream(clean.split("[^\\p{L}\\p{N}]+")).filter(w -> !w.isEmpty()).toList();
    }

    private static Map<String, String> table(String text) {
        Map<String, String> map = new HashMap<>();
        // Groups split on | or a newline; within a group, colons and spaces split the words, so
        // words[0] is the canonical word. A word repeated in a later group overwrites the earlier
        // mapping.
        for (String group : text.split("[|\\n]")) {
            String[] words = group.trim().split("[:\\s]+");
            for (String word : words) {
                map.put(word, words[0]);
            }
        }
        return map;
    }
}
