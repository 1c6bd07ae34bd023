package circle

import com.amap.api.maps.model.LatLng

/**
 * Takes the options of a map circle one by one.
 */
interface CircleOptionsSink {
    fun setCenter(latLng: LatLng?)

    fun setFillColor(color: Int)

    fun setRadius(radius: Float)

    fun setStrokeColor(color: Int)

    fun setStrokeDottedLineType(type: Int)

    fun setStrokeWidth(width: Float)

    fun setVisible(visible: Boolean)
}
