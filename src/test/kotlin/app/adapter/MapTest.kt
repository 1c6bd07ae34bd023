/*
 * Checks the DelegatingAdapter roles that hold map options, connection routes or a camera quirk,
 * each chosen by a kind number. Kinds 28 and 27 pass their setters on to a MarkerOptions and a
 * CircleOptions, kind 8 holds a mutable set of routes, and kind 40 takes its quirk from
 * QuirkLookup.current when it is built. Each test reads the held object back through delegate.
 */
package app.adapter

import androidx.camera.camera2.internal.compat.quirk.ExtraSupportedSurfaceCombinationsQuirk

import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import quirks.QuirkLookup

import routes.ConnectionRoute

/** The roles that hold map options, routes or a quirk. */
@RunWith(RobolectricTestRunner::class)
class MapTest {
    /**
     * One LatLng serves every test, so positions compare equal to this same value.
     */
    private val place = LatLng(39.9, 116.4)

    @Test
    fun markerOptionsCarryTheSetValues() {
        // Every setter is called once, and each value is then read back through the matching
        // MarkerOptions getter.
        val sink = DelegatingAdapter(28)
        sink.setPosition(place)
        sink.setTitle("Gate")
        sink.setSnippet("North")
        sink.setAlpha(0.5f)
        sink.setAnchor(0.25f, 1f)
        sink.setDraggable(true)
        sink.setFlat(true)
        sink.setInfoWindowEnable(false)
        sink.setRotateAngle(45f)
        sink.setZIndex(3f)
        sink.setVisible(false)
        val o = sink.delegate as MarkerOptions
        // The anchor set as one pair comes back as anchorU and anchorV.
        assertEquals(listOf(place, "Gate", "North", 0.5f, 0.25f, 1f, true, true, false, 45f, 3f, false),
            listOf(o.position, o.title, o.snippet, o.alpha, o.anchorU, o.anchorV, o.isDraggable, o.isFlat, o.isInfoWindowEnable, o.rotateAngle, o.zIndex, o.isVisible))
    }

    @Test
    fun circleOptionsCarryTheSetValues() {
        val sink = DelegatingAdapter(27)
        sink.setCenter(place)
        sink.setRadius(250f)
        sink.setStrokeWidth(4f)
        sink.setStrokeColor(0x11)
        sink.setFillColor(0x22)
        sink.setStrokeDottedLineType(1)
        sink.setVisible(false)
        val o = sink.delegate as CircleOptions
        // The radius, set as the Float 250f, reads back as the Double 250.0. The last entry checks
        // that isUsePolylineStroke is true, though no setter here names it.
        assertEquals(listOf(place, 250.0, 4f, 0x11, 0x22, 1, false, true),
            listOf(o.center, o.radius, o.strokeWidth, o.strokeColor, o.fillColor, o.strokeDottedLineType, o.isVisible, o.isUsePolylineStroke))
    }

    @Test
    fun routeRemovalTakesAnEqualRouteOutOfTheSet() {
        val routes = DelegatingAdapter(8)
        @Suppress("UNCHECKED_CAST")
        val held = routes.delegate as MutableSet<Any?>
        held.addAll(listOf(ConnectionRoute("api.test", 443), ConnectionRoute("cdn.test", 443)))
        // Removal works with a new but equal route, since ConnectionRoute is a data class.
        routes.removeRoute(ConnectionRoute("api.test", 443))
        assertEquals(setOf(ConnectionRoute("cdn.test", 443)), held)
    }

    @Test
    fun otherKindsHoldTheCurrentSurfaceCombinationsQuirk() {
        val quirk = ExtraSupportedSurfaceCombinationsQuirk()
        // QuirkLookup.current is shared static state, so it is saved and restored in finally to
        // keep other tests from seeing this one's quirks.
        val before = QuirkLookup.current
        try {
            // The string placed first checks that the lookup goes by class and skips entries that
            // do not match.
            QuirkLookup.current = QuirkLookup(listOf("another quirk", quirk))
            assertSame(quirk, DelegatingAdapter(40).delegate)
            QuirkLookup.current = QuirkLookup(emptyList())
            // With no quirk in force, the adapter holds null.
            assertNull(DelegatingAdapter(40).delegate)
        } finally {
            QuirkLookup.current = before
        }
    }
}
