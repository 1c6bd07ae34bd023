// Stand-in for the camera library's quirk of the same name, which no registry here serves: a plain
// class, so that a quirk lookup has a type to find.
package androidx.camera.camera2.internal.compat.quirk

/**
 * A device that supports more surface combinations than its hardware level lists.
 */
open class ExtraSupportedSurfaceCombinationsQuirk
