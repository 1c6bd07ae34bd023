package circle

import com.amap.api.maps.model.LatLng

/**
 * Takes the options of a map circle one by one.
 */
interface CircleOptionsSink {
    fun setCenter(latLng: LatLng?)

    fun setFillColor(i: Int)

    fun setRadius(d: Float)

    fun setStrokeColor(i: Int)

    fun setStrokeDottedLineType(i: Int)

    fun setStrokeWidth(f: Float)

    fun setVisible(z: Boolean)
}
