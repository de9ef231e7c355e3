/*
 * Two Vosk models are loaded, with one recognizer per language, and a 16 kHz line is opened before
 * the capture thread starts. That thread passes each chunk to process, which updates the noise
 * floor and threshold and opens or closes an utterance. During an utterance, process feeds chunks
 * to feed, which reports partials; finish delivers the final result. Only the audio thread touches
 * noiseFloor, active, quietChunks and lastPartial. The running, lastEnergy and lastThreshold
 * fields are volatile because they cross threads. On failure, start calls close to release what it
 * opened, so close must tolerate null fields.
 */
package com.torvovo.audio;

import java.io.IOException;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.function.ToDoubleFunction;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.TargetDataLine;

import org.slf4j.Logger;
import org.vosk.Model;
import org.vosk.Recognizer;

/**
 * Reads the microphone on a daemon thread and feeds the Vosk recognizers only while listening is on
 * and only during speech: a chunk louder than the dynamic threshold starts (or keeps) an utterance,
 * which ends after HANGOVER_CHUNKS quiet chunks or at a recognizer's own endpoint.
 */
public final class VoiceRecognitionService implements AutoCloseable
{
    /**
     * The same rate is used for the line format and each Recognizer, so the two always agree.
     */
    private static final float SAMPLE_RATE = 16000.0F;
    private static final int CHUNK_BYTES = 3200; // 0.1 s of 16-bit mono
    /**
     * The check is ++quietChunks > 6, so the seventh quiet chunk in a row ends the utterance,
     * about 0.7 s of quiet.
     */
    private static final int HANGOVER_CHUNKS = 6;
    /**
     * Energies are RMS on a 0..1 full-scale range, so the threshold never drops below 0.006, even
     * in a silent room.
     */
    private static final double MIN_THRESHOLD = 0.006D;
    /**
     * The threshold is the floor times this ratio: a floor of 0.004 gives 0.012, while a floor of
     * 0.001 gives 0.003, which is then raised to 0.006.
     */
    private static final double THRESHOLD_RATIO = 3.0D;
    // The noise floor falls quickly to quieter chunks and rises slowly, so speech barely moves it
    // while a lasting noise becomes the new floor within seconds.
    private static final double FLOOR_FALL = 0.3D;
    /**
     * With a floor of 0.004, a speech chunk of 0.1 moves it only by 0.01 × 0.096 = 0.00096. A
     * quieter chunk of 0.002 pulls it down by 0.3 × 0.002 = 0.0006.
     */
    private static final double FLOOR_RISE = 0.01D;

    /**
     * The language tag is copied into every RecognitionResult built from this recognizer.
     */
    private record Channel(String language, Recognizer recognizer)
    {
    }

    private final ModelPaths modelPaths;
    /**
     * This is read only when an utterance starts, so changing the mode mid-utterance affects the
     * next one.
     */
    private final Supplier<LanguageMode> languageMode;
    /**
     * This is polled on every chunk from the audio thread.
     */
    private final BooleanSupplier listening;
    /**
     * Both callbacks run on the audio thread.
     */
    private final Consumer<RecognitionResult> onFinal;
    private final Consumer<RecognitionResult> onPartial;
    /**
     * This score is added to the recognizer confidence when choosing between languages; see score.
     */
    private final ToDoubleFunction<String> commandScore;
    private final Logger logger;

    private Model ruModel;
    private Model enModel;
    private Channel ru;
    private Channel en;
    private TargetDataLine line;
    private Thread thread;
    /**
     * start and close write this on the caller's thread and the loop reads it; volatile makes sure
     * the loop sees the change.
     */
    private volatile boolean running;
    /**
     * Written by the audio thread and read by the getters from other threads.
     */
    private volatile double lastEnergy;
    private volatile double lastThreshold = MIN_THRESHOLD;

    // Audio-thread state.
    private double noiseFloor = Double.NaN;
    /**
     * This is null between utterances. Otherwise it holds the channels chosen when the utterance
     * began, and only those are fed until it ends.
     */
    private Channel[] active;
    private int quietChunks;
    /**
     * Holds the last partial text delivered, so an unchanged partial is not sent again.
     */
    private String lastPartial = "";

    public VoiceRecognitionService(ModelPaths modelPaths, Supplier<LanguageMode> languageMode, BooleanSupplier listening,
        Consumer<RecognitionResult> onFinal, Consumer<RecognitionResult> onPartial, ToDoubleFunction<String> commandScore, Logger logger)
    {
        this.modelPaths = modelPaths;
        this.languageMode = languageMode;
        this.listening = listening;
        this.onFinal = onFinal;
        this.onPartial = onPartial;
        this.commandScore = commandScore;
        this.logger = logger;
    }

    /**
     * Loads both models and opens the microphone; any failure, native load errors included,
     * releases what was opened and is thrown as an exception.
     */
    public void start() throws Exception
    {
        try
        {
            // If the English load fails, the Russian model is already set, so close releases it.
            ruModel = loadModel(modelPaths.ruModelDir());
            enModel = loadModel(modelPaths.enModelDir());
            ru = new Channel("ru", newRecognizer(ruModel));
            en = new Channel("en", newRecognizer(enModel));
            // The format is 16-bit signed little-endian mono, which matches the low-byte-first
            // decoding in energy.
            AudioFormat format = new AudioFormat(SAMPLE_RATE, 16, 1, true, false);
            line = AudioSystem.getTargetDataLine(format);
            line.open(format);
            line.start();
        }
        catch (Exception e)
        {
            // Fields are still null past the failing step, so close releases only what was
            // created.
            close();
            throw e;
        }
        catch (LinkageError e)
        {
            // Native library failures such as UnsatisfiedLinkError are LinkageErrors, not
            // Exceptions, so they need their own catch.
            close();
            throw new IOException("Vosk native library not loaded: " + e.getMessage(), e);
        }

        // This must be set before the thread starts, or the loop would exit on its first check.
        running = true;
        thread = new Thread(this::captureLoop, "TorvoVo-voice");
        // As a daemon, the thread does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        logger.info("Voice recognition started (ru: {}, en: {})", modelPaths.ruModelDir(), modelPaths.enModelDir());
    }

    private static Model loadModel(Path dir) throws IOException
    {
        try
        {
            return new Model(dir.toString());
        }
        catch (IOException e)
        {
            throw new IOException("cannot load Vosk model " + dir + ": " + e.getMessage(), e);
        }
    }

    private static Recognizer newRecognizer(Model model) throws IOException
    {
        Recognizer recognizer = new Recognizer(model, SAMPLE_RATE);
        // Word output adds per-word entries with confidences to the result JSON, which finish
        // averages through JsonExtract.
        recognizer.setWords(true);
        return recognizer;
    }

    private void captureLoop()
    {
        // The two buffers are swapped instead of copied, so previous always holds the chunk read
        // just before the current one.
        byte[] chunk = new byte[CHUNK_BYTES];
        byte[] previous = new byte[CHUNK_BYTES];
        // Reads go through a local copy because close sets the line field to null.
        TargetDataLine source = line;
        try
        {
            while (running)
            {
                int read = source.read(chunk, 0, CHUNK_BYTES);
                // A read of zero bytes is skipped without touching the buffers or the state.
                if (read > 0)
                {
                    process(chunk, read, previous);
                    byte[] swap = previous;
                    previous = chunk;
                    chunk = swap;
                }
            }
        }
        catch (RuntimeException e)
        {
            // A failure after close has cleared running is not logged.
            if (running)
            {
                logger.error("Voice capture stopped", e);
            }
        }
    }

    private void process(byte[] chunk, int length, byte[] previous)
    {
        double energy = energy(chunk, length);
        if (Double.isNaN(noiseFloor))
        {
            // The first chunk is taken as the room's noise.
            noiseFloor = energy;
        }
        // The threshold comes from the floor before this chunk moves it, so a loud chunk is judged
        // against the old floor.
        double threshold = Math.max(MIN_THRESHOLD, noiseFloor * THRESHOLD_RATIO);
        // The first chunk sets the floor equal to its own energy, so this step leaves it unchanged
        // on that chunk.
        noiseFloor += (energy < noiseFloor ? FLOOR_FALL : FLOOR_RISE) * (energy - noiseFloor);
        lastEnergy = energy;
        lastThreshold = threshold;

        // While listening is off, energy and the floor keep being measured, but nothing is fed.
        if (!listening.getAsBoolean())
        {
            // An utterance cut off by listening going off is dropped, never delivered.
            if (active != null)
            {
                for (Channel channel : active)
                {
                    // Resetting drops the audio already accepted, so the next utterance starts
                    // clean.
                    channel.recognizer().reset();
                }
                active = null;
                lastPartial = "";
            }
            return;
        }

        if (energy >= threshold)
        {
            quietChunks = 0;
            if (active == null)
            {
                LanguageMode mode = languageMode.get();
                // Any mode other than RU or EN feeds both recognizers. The Russian channel comes
                // first, and ties in scoring go to it.
                active = mode == LanguageMode.RU ? new Channel[] { ru } : mode == LanguageMode.EN ? new Channel[] { en } : new Channel[] { ru, en };
                // The chunk before the crossing holds the soft start of the first word.
                feed(previous, previous.length);
            }
        }
        else if (active != null && ++quietChunks > HANGOVER_CHUNKS)
        {
            // Flushing here ends the utterance whatever the recognizer's own endpointing says.
            finish(new boolean[active.length]);
            active = null;
            // Returning here means the seventh quiet chunk is never fed.
            return;
        }

        if (active != null)
        {
            feed(chunk, length);
        }
    }

    private static double energy(byte[] chunk, int length)
    {
        double sum = 0.0D;
        // Each sample is two bytes; an odd trailing byte is ignored.
        int samples = length / 2;
        for (int i = 0; i < samples; i++)
        {
            // The low byte is masked to unsigned and the high byte keeps its sign, giving values
            // from -32768 to 32767.
            int sample = (chunk[2 * i] & 0xFF) | (chunk[2 * i + 1] << 8);
            sum += (double) sample * sample;
        }
        // The RMS is divided by 32768, so a sample stream at constant full scale gives about 1.0.
        // An empty chunk gives 0.
        return samples == 0 ? 0.0D : Math.sqrt(sum / samples) / 32768.0D;
    }

    private void feed(byte[] data, int length)
    {
        boolean[] ended = new boolean[active.length];
        boolean anyEnded = false;
        for (int i = 0; i < active.length; i++)
        {
            ended[i] = active[i].recognizer().acceptWaveForm(data, length);
            anyEnded |= ended[i];
        }

        // One recognizer reaching its own endpoint finishes every active channel at once. Since
        // active stays set, later loud chunks keep feeding the same channels.
        if (anyEnded)
        {
            finish(ended);
            return;
        }

        RecognitionResult best = null;
        for (Channel channel : active)
        {
            String text = JsonExtract.extractField(channel.recognizer().getPartialResult(), "partial");
            // Partials carry confidence 0, so the command score alone picks between languages.
            RecognitionResult result = new RecognitionResult(channel.language(), text, 0.0D, true);
            if (!text.isBlank() && (best == null || score(result) > score(best)))
            {
                best = result;
            }
        }
        // Only a change in the best text is delivered; repeats from the same utterance are
        // dropped.
        if (best != null && !best.text().equals(lastPartial))
        {
            lastPartial = best.text();
            onPartial.accept(best);
        }
    }

    /**
     * Takes each active recognizer's result (getResult where it reached its own endpoint, else a
     * flush) and delivers the non-blank one with the highest confidence + command score.
     */
    private void finish(boolean[] ended)
    {
        RecognitionResult best = null;
        for (int i = 0; i < active.length; i++)
        {
            Recognizer recognizer = active[i].recognizer();
            // getResult returns the segment a recognizer has already closed, while getFinalResult
            // forces out whatever it still holds.
            String json = ended[i] ? recognizer.getResult() : recognizer.getFinalResult();
            RecognitionResult result = new RecognitionResult(active[i].language(), JsonExtract.extractField(json, "text"),
                JsonExtract.extractAverageConfidence(json), false);
            if (!result.text().isBlank() && (best == null || score(result) > score(best)))
            {
                best = result;
            }
        }
        // Clearing this lets the next utterance's first partial through, even if its text matches
        // the last one.
        lastPartial = "";
        if (best != null)
        {
            onFinal.accept(best);
        }
    }

    private double score(RecognitionResult result)
    {
        // A confidence of 0.8 plus a command score of 0.5 gives 1.3.
        return result.confidence() + commandScore.applyAsDouble(result.text());
    }

    @Override
    public void close()
    {
        running = false;
        if (thread != null)
        {
            try
            {
                // The loop sees running as false at its next check; the join waits at most one
                // second for it.
                thread.join(1000L);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
        if (line != null)
        {
            line.close();
            line = null;
        }
        for (Channel channel : new Channel[] { ru, en })
        {
            if (channel != null)
            {
                // Recognizers are closed before the models they were built from.
                channel.recognizer().close();
            }
        }
        for (Model model : new Model[] { ruModel, enModel })
        {
            if (model != null)
            {
                model.close();
            }
        }
        // Nulling the fields makes a repeated close a no-op.
        ru = null;
        en = null;
        ruModel = null;
        enModel = null;
    }

    public double getLastEnergy()
    {
        return lastEnergy;
    }

    public double getLastDynamicThreshold()
    {
        // Before the first chunk, this returns MIN_THRESHOLD.
        return lastThreshold;
    }
}
