/*
 * Pairs the resolved Russian and English model folders returned by ModelManager.
 */
package com.torvovo.audio;

import java.nio.file.Path;

public record ModelPaths(Path ruModelDir, Path enModelDir)
{
}
