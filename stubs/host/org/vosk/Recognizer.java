// Stands in for Vosk's org.vosk.Recognizer: it finds utterances in the audio fed and "hears" the transcript's next line in its model's script.
package org.vosk;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * An utterance is a loud stretch (chunk RMS of 0.02 of full scale or more) followed by 0.4 s of quiet;
 * for each one it takes the next line of the transcript beside $TORVOVO_MIC (same name, .txt), keeps
 * the words of its model's script (Cyrillic under a "ru" folder, Latin otherwise) and gives each kept
 * word the share of the line's words kept as its confidence.
 */
public class Recognizer implements AutoCloseable {
    private static final double LOUD = 0.02;
    private static final int END_QUIET_SAMPLES = 6400;

    private final Pattern script;
    private boolean words;
    private int nextLine;
    private boolean voiced;
    private int quietSamples;
    private String ended;

    /**
     * The sample rate is ignored here, unlike Vosk, which decodes audio at it; 6400 quiet samples
     * make 0.4 s only at 16 kHz.
     */
    public Recognizer(Model model, float sampleRate) throws IOException {
        script = Pattern.compile(model.russian ? "\\p{IsCyrillic}" : "\\p{IsLatin}");
    }

    public void setWords(boolean words) {
        this.words = words;
    }

    public boolean acceptWaveForm(byte[] data, int length) {
        double sum = 0;
        for (int i = 0; i + 1 < length; i += 2) {
            int sample = (data[i] & 0xFF) | (data[i + 1] << 8);
            sum += (double) sample * sample;
        }
        if (Math.sqrt(sum / Math.max(1, length / 2)) / 32768 >= LOUD) {
            voiced = true;
            quietSamples = 0;
        } else if (voiced && (quietSamples += length / 2) >= END_QUIET_SAMPLES) {
            reset();
            ended = take();
            return true;
        }
        return false;
    }

    public String getResult() {
        String result = ended == null ? "{\n  \"text\" : \"\"\n}" : ended;
        ended = null;
        return result;
    }

    public String getPartialResult() {
        return "{\n  \"partial\" : \"" + (voiced ? String.join(" ", kept(line(nextLine))) : "") + "\"\n}";
    }

    public String getFinalResult() {
        if (!voiced) {
            return getResult();
        }
        reset();
        return take();
    }

    public void reset() {
        voiced = false;
        quietSamples = 0;
    }

    @Override
    public void close() {
    }

    /** The kept words of the next line, as Vosk's result JSON; the line is used up. */
    private String take() {
        List<String> all = line(nextLine++);
        List<String> kept = kept(all);
        StringBuilder json = new StringBuilder("{\n");
        if (words && !kept.isEmpty()) {
            List<String> entries = new ArrayList<>();
            for (String word : kept) {
                // Word entries hold only conf and word here; Vosk's also give start and end times.
                entries.add(String.format(Locale.ROOT, "{\n      \"conf\" : %.6f,\n      \"word\" : \"%s\"\n    }",
                        (double) kept.size() / all.size(), word));
            }
            json.append("  \"result\" : [").append(String.join(", ", entries)).append("],\n");
        }
        return json.append("  \"text\" : \"").append(String.join(" ", kept)).append("\"\n}").toString();
    }

    private List<String> kept(List<String> all) {
        return all.stream().filter(word -> script.matcher(word).find()).toList();
    }

    /** The words of transcript line {@code index}, none when there is no such line or transcript. */
    private static List<String> line(int index) {
        String mic = System.getenv("TORVOVO_MIC");
        try {
            List<String> lines = mic == null ? List.of() : Files.readAllLines(Path.of(mic.replaceFirst("\\.[^./]*$", "") + ".txt"));
            String line = index < lines.size() ? lines.get(index).toLowerCase(Locale.ROOT) : "";
            return Arrays.stream(line.split("[^\\p{L}\\p{N}]+")).filter(word -> !word.isEmpty()).toList();
        } catch (IOException e) {
            return List.of();
        }
    }
}
