package geometry

/**
 * Widens [bounds] (minX, maxX, minY, maxY) to take in points mapped through [transform], a
 * column-major 4x4 matrix. Unless [isAffine], mapped points are divided by their w.
 */
class BoundsAccumulator(private val isAffine: Boolean, private val transform: DoubleArray, private val bounds: DoubleArray) {
    fun include(x: Double, y: Double) {
        var mappedX = transform[0] * x + transform[4] * y + transform[12]
        var mappedY = transform[1] * x + transform[5] * y + transform[13]
        if (!isAffine) {
            val w = transform[3] * x + transform[7] * y + transform[15]
            mappedX /= w
            mappedY /= w
        }
        bounds[0] = minOf(bounds[0], mappedX)
        bounds[1] = maxOf(bounds[1], mappedX)
        bounds[2] = minOf(bounds[2], mappedY)
        bounds[3] = maxOf(bounds[3], mappedY)
    }
}
