/*
 * Wires a voice-controlled client mod together: on init it detects the Baritone bridge, starts a
 * background recognizer, registers the /voice command tree and hooks chat, tick, HUD and shutdown
 * events. Recognized phrases arrive on the recognizer thread and are handed to the client thread
 * through execute, where they are parsed and run against this instance. On each start tick, while
 * control is locked and a player and world exist, the task executor and autoplay manager advance
 * and the shared ControlState is pushed into input, unless Baritone is driving, in which case
 * input is released once. The single instance is published statically so outside callers can query
 * it.
 */
package com.torvovo;

import com.torvovo.audio.LanguageMode;
import com.torvovo.audio.ModelManager;
import com.torvovo.audio.ModelPaths;
import com.torvovo.audio.RecognitionResult;
import com.torvovo.audio.VoiceRecognitionService;
import com.torvovo.autoplay.AutoplayManager;
import com.torvovo.baritone.BaritoneBridge;
import com.torvovo.command.ParsedCommand;
import com.torvovo.command.VoiceCommandParser;
import com.torvovo.command.VoiceMode;
import com.torvovo.control.ControlState;
import com.torvovo.control.InputController;
import com.torvovo.hud.VoiceHudRenderer;
import com.torvovo.task.Task;
import com.torvovo.task.TaskExecutor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TorvoVoClient implements ClientModInitializer {
	public static final String MOD_ID = "torvovo";
	private static final Logger LOGGER = LoggerFactory.getLogger("TorvoVo");
	/**
	 * Null until onInitializeClient runs, which is why the static accessors must tolerate a null
	 * value.
	 */
	private static TorvoVoClient INSTANCE;

	/**
	 * Ticked only from the client tick handler; the autoplay manager is given this same executor
	 * each tick to feed it work.
	 */
	private final TaskExecutor taskExecutor = new TaskExecutor();
	/**
	 * Filled in by taskExecutor.tick and then read by InputController.apply in the same tick, so
	 * the order of those two calls matters.
	 */
	private final ControlState controlState = new ControlState();
	private final VoiceCommandParser parser = new VoiceCommandParser();
	private final AutoplayManager autoplayManager = new AutoplayManager();
	private final BaritoneBridge baritoneBridge = new BaritoneBridge(LOGGER);

	/**
	 * Stays null if bootstrapVoice failed; the mic energy and threshold getters fall back to 0.0
	 * in that case.
	 */
	private VoiceRecognitionService recognitionService;

	// Read by the recognizer thread.
	private volatile boolean listeningEnabled = true;
	/**
	 * While true, recognition keeps running but onVoiceFinal drops every phrase that
	 * isSystemCommand rejects.
	 */
	private boolean paused;
	/**
	 * While true, isControlLocked is false, so each tick releases all input and no tasks advance.
	 */
	private boolean emergencyEnabled;
	private boolean debugHud = true;
	/**
	 * Volatile because the recognizer thread reads it through the supplier passed in
	 * bootstrapVoice.
	 */
	private volatile LanguageMode languageMode = LanguageMode.AUTO;
	private VoiceMode voiceMode = VoiceMode.EXPLORE;

	/**
	 * These recognition fields are written only inside client.execute callbacks, so they are
	 * touched only on the client thread.
	 */
	private String lastRecognizedPhrase = "";
	private String lastRecognizedLanguage = "auto";
	private String lastParsedCommand = "";
	private String currentTaskStatus = "idle";
	private double lastRecognizedConfidence;
	/**
	 * Records that releaseAll already ran for the current Baritone drive, so keys are released
	 * once per drive instead of every tick; every other branch of the tick handler resets it.
	 */
	private boolean baritoneInputYielded;

	public static TorvoVoClient getInstance() {
		return INSTANCE;
	}

	/**
	 * Reads INSTANCE into a local once, then returns true only after init, with listening on,
	 * emergency off, and both a player and a world present.
	 */
	public static boolean shouldBlockRawInput() {
		TorvoVoClient instance = INSTANCE;
		return instance != null && instance.isControlLocked() && instance.isInGameplay();
	}

	@Override
	public void onInitializeClient() {
		// Published before the handlers are registered.
		INSTANCE = this;
		// Detection runs first so the init log line can report the bridge status.
		baritoneBridge.detect();
		bootstrapVoice();
		registerCommands();
		registerEvents();
		LOGGER.info("TorvoVo initialized. Emergency toggle: F8. Baritone={}", baritoneBridge.getStatus());
	}

	/**
	 * Extracts models under config/torvovo and starts recognition. Any failure leaves
	 * recognitionService null and listening off, and shows the error text on the HUD instead of
	 * aborting mod load.
	 */
	private void bootstrapVoice() {
		try {
			Path configRoot = FabricLoader.getInstance().getConfigDir().resolve("torvovo");
			Files.createDirectories(configRoot);
			ModelPaths modelPaths = ModelManager.ensureExtracted(configRoot, LOGGER);

			// The suppliers read the fields on every call, so /voice lang and /voice on|off take
			// effect without restarting the recognizer; the final and partial callbacks run on the
			// recognizer thread.
			recognitionService = new VoiceRecognitionService(
					modelPaths,
					() -> languageMode,
					() -> listeningEnabled,
					this::onVoiceFinal,
					this::onVoicePartial,
					parser::scoreCommandLikelihood,
					LOGGER);
			recognitionService.start();
		} catch (Exception e) {
			LOGGER.error("Failed to initialize voice recognition", e);
			// With listening off, isControlLocked is false, so the tick handler only releases
			// input and never runs tasks.
			listeningEnabled = false;
			debugHud = true;
			// The failure text is shown through the last parsed command slot.
			lastParsedCommand = "voice init failed: " + e.getMessage();
		}
	}

	private void registerEvents() {
		// Returning false drops the message; the same filter is applied to chat and game messages.
		ClientReceiveMessageEvents.ALLOW_CHAT.register((message, signedMessage, sender, params, receptionTimestamp) -> !isSuppressedSystemMessage(message.getString()));
		ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> !isSuppressedSystemMessage(message.getString()));

		ClientTickEvents.START_CLIENT_TICK.register(client -> {
			// Without field_1690 there is nothing to apply input to, so the status refresh at the
			// end is skipped too.
			if (client.field_1690 == null) {
				return;
			}

			if (isControlLocked() && isInGameplay()) {
				taskExecutor.tick(client, controlState);
				autoplayManager.tick(client, taskExecutor);
				if (baritoneBridge.isDriving()) {
					if (!baritoneInputYielded) {
						// Released once when Baritone starts driving, so keys held from
						// ControlState do not fight its movement.
						InputController.releaseAll(client.field_1690);
						baritoneInputYielded = true;
					}
				} else {
					baritoneInputYielded = false;
					InputController.apply(client.field_1690, controlState);
				}
			} else {
				baritoneInputYielded = false;
				InputController.releaseAll(client.field_1690);
			}

			// Overwrites any status set elsewhere, such as the "stopped" from stopAllTasks, on the
			// next tick.
			currentTaskStatus = taskExecutor.getStatus();
		});

		HudRenderCallback.EVENT.register(VoiceHudRenderer::render);

		ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
			if (recognitionService != null) {
				recognitionService.close();
			}
		});
	}

	/**
	 * Rules apply in order, so this mod's own tag wins: "[TorvoVo] Baritone ready" is shown,
	 * "[Baritone] Path found" is hidden, "baritone goal set" is hidden by the prefix rule, and a
	 * lone "Baritone" with no trailing space is shown. Null or blank text is always shown.
	 */
	private boolean isSuppressedSystemMessage(String raw) {
		if (raw == null || raw.isBlank()) {
			return false;
		}

		String text = raw.toLowerCase();
		if (text.contains("[torvovo]")) {
			return false;
		}

		if (text.contains("[baritone]") || text.contains("[b]")) {
			return true;
		}

		if (text.contains("blockoptionalmeta")) {
			return true;
		}

		return text.startsWith("baritone ");
	}

	private void registerCommands() {
		// Every executes returns 1 as the Brigadier success count; a bare /voice only prints a
		// hint, and the autoplay on/off branches rely on startAutoplay and stopAutoplay to notify
		// the user.
		ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
				dispatcher.register(ClientCommandManager.literal("voice")
						.then(ClientCommandManager.literal("on")
								.executes(ctx -> {
									setListeningEnabled(true);
									notifyUser("TorvoVo listening enabled");
									return 1;
								}))
						.then(ClientCommandManager.literal("off")
								.executes(ctx -> {
									// Turning listening off also clears tasks and stops autoplay
									// and Baritone, through setListeningEnabled.
									setListeningEnabled(false);
									notifyUser("TorvoVo listening disabled");
									return 1;
								}))
						.then(ClientCommandManager.literal("debug")
								.then(ClientCommandManager.literal("on")
										.executes(ctx -> {
											setDebugHud(true);
											notifyUser("TorvoVo HUD debug on");
											return 1;
										}))
								.then(ClientCommandManager.literal("off")
										.executes(ctx -> {
											setDebugHud(false);
											notifyUser("TorvoVo HUD debug off");
											return 1;
										})))
						.then(ClientCommandManager.literal("lang")
								.then(ClientCommandManager.literal("ru")
										.executes(ctx -> {
											setLanguageMode(LanguageMode.RU);
											notifyUser("Voice language: ru");
											return 1;
										}))
								.then(ClientCommandManager.literal("en")
										.executes(ctx -> {
											setLanguageMode(LanguageMode.EN);
											notifyUser("Voice language: en");
											return 1;
										}))
								.then(ClientCommandManager.literal("auto")
										.executes(ctx -> {
											setLanguageMode(LanguageMode.AUTO);
											notifyUser("Voice language: auto");
											return 1;
										})))
						.then(ClientCommandManager.literal("mode")
								.then(ClientCommandManager.literal("explore")
										.executes(ctx -> {
											setVoiceMode(VoiceMode.EXPLORE);
											notifyUser("Voice mode: explore");
											return 1;
										}))
								.then(ClientCommandManager.literal("mine")
										.executes(ctx -> {
											setVoiceMode(VoiceMode.MINE);
											notifyUser("Voice mode: mine");
											return 1;
										}))
								.then(ClientCommandManager.literal("build")
										.executes(ctx -> {
											setVoiceMode(VoiceMode.BUILD);
											notifyUser("Voice mode: build");
											return 1;
										}))
								.then(ClientCommandManager.literal("fight")
										.executes(ctx -> {
											setVoiceMode(VoiceMode.FIGHT);
											notifyUser("Voice mode: fight");
											return 1;
										})))
						.then(ClientCommandManager.literal("autoplay")
								.then(ClientCommandManager.literal("on")
										.executes(ctx -> {
											startAutoplay();
											return 1;
										}))
								.then(ClientCommandManager.literal("off")
										.executes(ctx -> {
											stopAutoplay();
											return 1;
										}))
								.then(ClientCommandManager.literal("status")
										.executes(ctx -> {
											notifyUser("Autoplay: " + (autoplayManager.isEnabled() ? "on" : "off")
													+ " stage=" + autoplayManager.getStage().asHud()
													+ " status=" + autoplayManager.getStatus());
											return 1;
										})))
						.then(ClientCommandManager.literal("baritone")
								.then(ClientCommandManager.literal("on")
										.executes(ctx -> {
											baritoneBridge.setEnabled(true);
											notifyUser("Baritone bridge enabled (" + baritoneBridge.getStatus() + ")");
											return 1;
										}))
								.then(ClientCommandManager.literal("off")
										.executes(ctx -> {
											baritoneBridge.setEnabled(false);
											notifyUser("Baritone bridge disabled");
											return 1;
										}))
								.then(ClientCommandManager.literal("status")
										.executes(ctx -> {
											notifyUser("Baritone: ready=" + isBaritoneReady()
													+ " driving=" + baritoneBridge.isDriving()
													+ " state=" + baritoneBridge.getStatus()
													+ " cmd=" + baritoneBridge.getLastCommand());
											return 1;
										})))
						.then(ClientCommandManager.literal("help")
								.executes(ctx -> {
									notifyUser("/voice on|off, /voice lang ru|en|auto, /voice mode explore|mine|build|fight");
									notifyUser("/voice autoplay on|off|status, /voice baritone on|off|status, /voice debug on|off");
									notifyUser("Emergency key: F8. Stop command: stop");
									notifyUser("Autoplay voice: beat minecraft / пройди майнкрафт");
									return 1;
								}))
						.executes(ctx -> {
							notifyUser("TorvoVo: use /voice help");
							return 1;
						})));
	}

	/**
	 * Partial results only refresh the HUD fields and are never parsed; execute moves the writes
	 * onto the client thread because the fields are not volatile.
	 */
	private void onVoicePartial(RecognitionResult result) {
		class_310 client = class_310.method_1551();
		client.execute(() -> {
			lastRecognizedPhrase = result.text();
			lastRecognizedLanguage = result.language();
			lastRecognizedConfidence = result.confidence();
		});
	}

	private void onVoiceFinal(RecognitionResult result) {
		class_310 client = class_310.method_1551();
		client.execute(() -> {
			lastRecognizedPhrase = result.text();
			lastRecognizedLanguage = result.language();
			lastRecognizedConfidence = result.confidence();

			// Only final results are parsed, and the parse always sees the full text of the
			// result.
			ParsedCommand command = parser.parse(result.text());
			String interpreted = command.interpreted();
			// For example, a phrase whose interpreted text is "mine" while paused is stored with
			// the ignored suffix and never executed, while "resume" still passes.
			if (paused && !isSystemCommand(interpreted)) {
				lastParsedCommand = interpreted + " (ignored: paused)";
				return;
			}

			lastParsedCommand = interpreted;
			command.execute(this);
		});
	}

	/**
	 * This is a prefix match on the lowercased text, so "Language: en" becomes "language: en" and
	 * counts, and any text starting with "stop" counts as well.
	 */
	private boolean isSystemCommand(String interpreted) {
		String value = interpreted.toLowerCase();
		return value.startsWith("resume") || value.startsWith("pause")
				|| value.startsWith("language") || value.startsWith("stop")
				|| value.startsWith("autoplay") || value.startsWith("baritone");
	}

	private boolean isControlLocked() {
		return listeningEnabled && !emergencyEnabled;
	}

	private boolean isInGameplay() {
		class_310 client = class_310.method_1551();
		return client.field_1724 != null && client.field_1687 != null;
	}

	/**
	 * Messages are dropped when field_1724 is null, for example before joining a world.
	 */
	private void notifyUser(String message) {
		class_310 client = class_310.method_1551();
		if (client.field_1724 != null) {
			client.field_1724.method_7353(class_2561.method_43470("[TorvoVo] " + message), false);
		}
	}

	/**
	 * Null tasks are ignored here, but enqueueTasks passes its list straight to the executor.
	 */
	public void enqueueTask(Task task) {
		if (task == null) {
			return;
		}

		taskExecutor.enqueue(task);
	}

	public void enqueueTasks(List<Task> tasks) {
		taskExecutor.enqueueAll(tasks);
	}

	/**
	 * This clears the queue and halts Baritone; the "stopped" status lasts only until the next
	 * tick copies the executor status.
	 */
	public void stopAllTasks() {
		taskExecutor.clear();
		baritoneBridge.stop();
		currentTaskStatus = "stopped";
	}

	public void startBestEffortRun() {
		startAutoplay();
	}

	public void startAutoplay() {
		// Autoplay starts before the queue is cleared, so leftover manual tasks and any Baritone
		// path are dropped before the manager plans on its next tick with the executor.
		paused = false;
		autoplayManager.start();
		stopAllTasks();
		notifyUser("Autoplay enabled: stage planner started. Baritone=" + (isBaritoneReady() ? "on" : "off"));
	}

	public void stopAutoplay() {
		autoplayManager.stop();
		stopAllTasks();
		notifyUser("Autoplay disabled.");
	}

	public void toggleEmergency() {
		// Keys are released right away rather than waiting for the next tick.
		emergencyEnabled = !emergencyEnabled;
		class_310 client = class_310.method_1551();
		if (client.field_1690 != null) {
			InputController.releaseAll(client.field_1690);
		}
		notifyUser("Emergency " + (emergencyEnabled ? "enabled" : "disabled"));
	}

	public boolean isListeningEnabled() {
		return listeningEnabled;
	}

	public void setListeningEnabled(boolean listeningEnabled) {
		this.listeningEnabled = listeningEnabled;
		// Enabling does not restart autoplay or any cleared tasks.
		if (!listeningEnabled) {
			stopAllTasks();
			autoplayManager.stop();
			baritoneBridge.stop();
		}
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		// Pausing does not stop queued tasks; they keep ticking while new non-system phrases are
		// ignored.
		this.paused = paused;
		notifyUser(paused ? "Listening paused (resume by voice: continue or продолжай)" : "Listening resumed");
	}

	public boolean isEmergencyEnabled() {
		return emergencyEnabled;
	}

	public LanguageMode getLanguageMode() {
		return languageMode;
	}

	public void setLanguageMode(LanguageMode languageMode) {
		// The recognizer picks this up the next time it calls its language supplier.
		this.languageMode = languageMode;
	}

	public VoiceMode getVoiceMode() {
		return voiceMode;
	}

	public void setVoiceMode(VoiceMode voiceMode) {
		this.voiceMode = voiceMode;
	}

	public String getLastRecognizedPhrase() {
		return lastRecognizedPhrase;
	}

	public String getLastRecognizedLanguage() {
		return lastRecognizedLanguage;
	}

	public String getLastParsedCommand() {
		return lastParsedCommand;
	}

	public String getCurrentTaskStatus() {
		return currentTaskStatus;
	}

	public boolean isDebugHudEnabled() {
		return debugHud;
	}

	public void setDebugHud(boolean debugHud) {
		this.debugHud = debugHud;
	}

	public boolean isAutoplayEnabled() {
		return autoplayManager.isEnabled();
	}

	public String getAutoplayStage() {
		return autoplayManager.getStage().asHud();
	}

	public String getAutoplayStatus() {
		return autoplayManager.getStatus();
	}

	public double getLastRecognizedConfidence() {
		return lastRecognizedConfidence;
	}

	public int getQueueSize() {
		return taskExecutor.getQueueSize();
	}

	public double getCurrentMicEnergy() {
		// Returns 0.0 when recognition never started.
		return recognitionService == null ? 0.0 : recognitionService.getLastEnergy();
	}

	public double getCurrentVadThreshold() {
		return recognitionService == null ? 0.0 : recognitionService.getLastDynamicThreshold();
	}

	public BaritoneBridge getBaritoneBridge() {
		return baritoneBridge;
	}

	public boolean isBaritoneReady() {
		return baritoneBridge.isReady();
	}

	public String getBaritoneStatus() {
		return baritoneBridge.getStatus();
	}

	public String getBaritoneLastCommand() {
		return baritoneBridge.getLastCommand();
	}
}
