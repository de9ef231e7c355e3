/*
 * Draws a debug panel of the voice-control state: listening and pause flags, emergency, language
 * and mode, autoplay, queue and task, Baritone, the last phrase and command, and a microphone
 * meter. render reads every value from the TorvoVoClient instance on each call and moves down one
 * lineHeight per row. truncate keeps long strings within fixed character counts, and onOff and
 * yesNo turn flags into words.
 */
package com.torvovo.hud;

import com.torvovo.TorvoVoClient;

import net.minecraft.class_310;
import net.minecraft.class_332;

public final class VoiceHudRenderer {
	private VoiceHudRenderer() {
	}

	public static void render(class_332 drawContext, float tickDelta) {
		class_310 client = class_310.method_1551();
		if (client == null || client.field_1690 == null || client.field_1724 == null) {
			return;
		}

		TorvoVoClient state = TorvoVoClient.getInstance();
		// Nothing is drawn when there is no TorvoVoClient instance or when its debug HUD flag is
		// off.
		if (state == null || !state.isDebugHudEnabled()) {
			return;
		}

		int x = 8;
		int y = 8;
		int width = 310;
		int lineHeight = 10;

		// Both rectangles use the starting y of 8, so the backdrop spans (4,4) to (318,146) and
		// the header strip spans (4,4) to (318,16). They are drawn before the text so that the
		// text lands on top of them.
		drawContext.method_25294(x - 4, y - 4, x + width, y + 138, 0x88000000);
		drawContext.method_25294(x - 4, y - 4, x + width, y + 8, 0xAA1E8A52);

		drawContext.method_51433(client.field_1772, "TorvoVo", x, y - 2, 0xE8FFE8, false);
		// The title sits at y 6; after each step the rows fall at 18, 28 and so on, down to the
		// Mic row at 108.
		y += lineHeight;
		drawContext.method_51433(client.field_1772,
			"Listening: " + onOff(state.isListeningEnabled()) + " | Paused: " + yesNo(state.isPaused()),
			x,
			y,
			0xE0E0E0,
			false);
		y += lineHeight;
		// The colour of the whole row depends on the emergency flag, not only on its value.
		int emergencyColor = state.isEmergencyEnabled() ? 0xFF7A7A : 0xE0E0E0;
		drawContext.method_51433(client.field_1772,
			"Emergency: " + onOff(state.isEmergencyEnabled()) + " | Lang: " + state.getLanguageMode().asHudString()
				+ " | Mode: " + state.getVoiceMode().asHudString(),
			x,
			y,
			emergencyColor,
			false);
		y += lineHeight;
		int autoplayColor = state.isAutoplayEnabled() ? 0x8CFF8C : 0xB0B0B0;
		drawContext.method_51433(client.field_1772,
			"Autoplay: " + onOff(state.isAutoplayEnabled()) + " | Stage: " + truncate(state.getAutoplayStage(), 28),
			x,
			y,
			autoplayColor,
			false);
		y += lineHeight;
		drawContext.method_51433(client.field_1772,
			"AutoplayStatus: " + truncate(state.getAutoplayStatus(), 48),
			x,
			y,
			0xC8E8FF,
			false);
		y += lineHeight;
		drawContext.method_51433(client.field_1772,
			"Queue: " + state.getQueueSize() + " | Task: " + truncate(state.getCurrentTaskStatus(), 44),
			x,
			y,
			0xE0E0E0,
			false);
		y += lineHeight;
		int baritoneColor = state.isBaritoneReady() ? 0x9DE39D : 0xD0A0A0;
		drawContext.method_51433(client.field_1772,
			"Baritone: " + (state.isBaritoneReady() ? "ready" : "off") + " | " + truncate(state.getBaritoneStatus(), 32),
			x,
			y,
			baritoneColor,
			false);
		y += lineHeight;
		drawContext.method_51433(client.field_1772,
			"Phrase(" + state.getLastRecognizedLanguage() + "): " + truncate(state.getLastRecognizedPhrase(), 52),
			x,
			y,
			0xE0E0E0,
			false);
		y += lineHeight;
		drawContext.method_51433(client.field_1772,
			"Command: " + truncate(state.getLastParsedCommand(), 55),
			x,
			y,
			0xE0E0E0,
			false);
		y += lineHeight;
		drawContext.method_51433(client.field_1772,
			"BariCmd: " + truncate(state.getBaritoneLastCommand(), 50),
			x,
			y,
			0xC5E7C5,
			false);
		y += lineHeight;
		double energy = state.getCurrentMicEnergy();
		double threshold = state.getCurrentVadThreshold();
		double confidence = state.getLastRecognizedConfidence();
		drawContext.method_51433(client.field_1772, String.format("Mic: %.4f | VAD: %.4f | Conf: %.2f", energy, threshold, confidence), x, y, 0xC0FFC0, false);

		// With the Mic row at 108, the bar runs from y 120 to 126.
		int meterY = y + lineHeight + 2;
		int meterW = 120;
		drawContext.method_25294(x, meterY, x + meterW, meterY + 6, 0xAA202020);
		// The scale is 3000 pixels per unit, clamped to 0..120 and then truncated: an energy of
		// 0.02 fills 60 pixels, while 0.05 would be 150 and is capped at 120.
		int energyPixels = (int) Math.min(meterW, Math.max(0, energy * 3000.0));
		int thresholdPixels = (int) Math.min(meterW, Math.max(0, threshold * 3000.0));
		drawContext.method_25294(x, meterY, x + energyPixels, meterY + 6, 0xAA3CCB8D);
		// The threshold marker is 2 pixels wide around its position and reaches one pixel above
		// and below the bar; with a threshold of 0 it starts at x - 1.
		drawContext.method_25294(x + thresholdPixels - 1, meterY - 1, x + thresholdPixels + 1, meterY + 7, 0xAAFFDD66);
	}

	/**
	 * Null becomes an empty string. Longer text keeps limit - 3 characters plus "...", so
	 * "abcdefghij" with a limit of 8 becomes "abcde...". A limit below 3 still yields "...".
	 */
	private static String truncate(String value, int limit) {
		if (value == null) {
			return "";
		}
		if (value.length() <= limit) {
			return value;
		}
		return value.substring(0, Math.max(0, limit - 3)) + "...";
	}

	private static String onOff(boolean value) {
		return value ? "on" : "off";
	}

	private static String yesNo(boolean value) {
		return value ? "yes" : "no";
	}
}
