package marker

import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.LatLng

/**
 * Takes the options of a map marker one by one.
 */
interface MarkerOptionsSink {
    fun setAlpha(f: Float)

    fun setAnchor(v: Float, v1: Float)

    fun setClickable(clickable: Boolean)

    fun setDraggable(z: Boolean)

    fun setFlat(z: Boolean)

    fun setIcon(bitmapDescriptor: BitmapDescriptor?)

    fun setInfoWindowEnable(enabled: Boolean)

    fun setPosition(latLng: LatLng?)

    fun setRotateAngle(f: Float)

    fun setSnippet(str: String)

    fun setTitle(str: String)

    fun setVisible(z: Boolean)

    fun setZIndex(f: Float)
}
