// Stand-in for Baritone's API entry class (another mod): the bridge only checks that the class is present.
package baritone.api;

/**
 * Empty here, unlike Baritone's class, which offers getProvider and getSettings.
 */
public final class BaritoneAPI {
}
