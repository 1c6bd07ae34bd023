/*
 * Receives a map marker's settings one call at a time: where it sits and how its icon is anchored,
 * turned, layered and faded, its title and snippet, and whether it can be dragged, clicked, drawn
 * flat, shown or give an info window.
 */
package marker

import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.LatLng

/**
 * Takes the options of a map marker one by one.
 */
interface MarkerOptionsSink {
    fun setAlpha(alpha: Float)

    fun setAnchor(anchorU: Float, anchorV: Float)

    fun setClickable(clickable: Boolean)

    fun setDraggable(draggable: Boolean)

    fun setFlat(flat: Boolean)

    fun setIcon(bitmapDescriptor: BitmapDescriptor?)

    fun setInfoWindowEnable(enabled: Boolean)

    fun setPosition(latLng: LatLng?)

    fun setRotateAngle(angle: Float)

    fun setSnippet(snippet: String)

    fun setTitle(title: String)

    fun setVisible(visible: Boolean)

    fun setZIndex(zIndex: Float)
}
