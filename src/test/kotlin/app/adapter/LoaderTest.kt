/*
 * Checks the loader factories that DelegatingAdapter builds for each kind: 3 wraps the assets, 4
 * the resources, 5 the content resolver and 6 a data URL decoder. Each factory builds against a
 * LoaderRegistry. The resource loader hands on an android.resource URI, so its registry must hold
 * a factory for the Uri and AssetFileDescriptor pair. A fetcher's open gives an InputStream or an
 * AssetFileDescriptor, depending on the loader.
 */
package app.adapter

import android.content.pm.PackageInfo
import android.content.res.AssetFileDescriptor
import android.net.Uri

import loader.LoaderRegistry

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.io.File
import java.io.InputStream

@RunWith(RobolectricTestRunner::class)
class LoaderTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun registryWithUriLoader() = LoaderRegistry().apply {
        // LoaderRegistry.loaderFor throws NoSuchElementException for a pair with no factory, so a
        // resource loader needs this entry.
        register(Uri::class.java, AssetFileDescriptor::class.java, DelegatingAdapter(context.contentResolver, 5))
    }

    @Test
    fun assetLoaderOpensTheAsset() {
        val loader = DelegatingAdapter(context.assets, 3).build(LoaderRegistry())
        // The segments after android_asset join into a path relative to the assets root, and the
        // bytes are compared with those AssetManager opens directly.
        val stream = loader.fetcherFor(Uri.parse("file:///android_asset/geoid_map/README.md"))!!.open() as InputStream
        assertEquals(context.assets.open("geoid_map/README.md").readBytes().decodeToString(), stream.readBytes().decodeToString())
    }

    @Test
    fun resourceLoaderOpensTheResourceThroughTheUriLoader() {
        // On a device the framework's own package resolves android.resource URIs of its resources.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = "android" })
        // Kind 4 turns the id into an android.resource URI of package, type and entry, and the URI
        // loader from the registry opens it.
        val loader = DelegatingAdapter(context.resources, 4).build(registryWithUriLoader())
        val descriptor = loader.fetcherFor(android.R.drawable.ic_delete)!!.open() as AssetFileDescriptor
        assertEquals(context.resources.openRawResourceFd(android.R.drawable.ic_delete).length, descriptor.length)
    }

    @Test
    fun uriLoaderOpensAFileUri() {
        val file = File.createTempFile("loader", ".txt").apply { writeText("local bytes"); deleteOnExit() }
        val loader = DelegatingAdapter(context.contentResolver, 5).build(LoaderRegistry())
        // A file URI passes the URI loader's scheme check, and the descriptor reads back the text
        // written to the file.
        val descriptor = loader.fetcherFor(Uri.fromFile(file))!!.open() as AssetFileDescriptor
        assertEquals("local bytes", descriptor.createInputStream().use { it.readBytes().decodeToString() })
    }

    @Test
    fun dataUrlLoaderOpensTheDecodedPayload() {
        // The ";base64" marker before the comma passes EncoderHolder.decode's check; decoding
        // waits until open is called.
        val fetcher = DelegatingAdapter(6).build(LoaderRegistry()).fetcherFor("data:text/plain;base64,aGVsbG8=")!!
        assertEquals("hello", (fetcher.open() as InputStream).readBytes().decodeToString())
    }

    @Test
    fun modelsALoaderDoesNotHandleGiveNoFetcher() {
        val registry = registryWithUriLoader()
        val web = Uri.parse("https://host/a.png")
        // Each loader gives null for a model it does not serve: a file URI outside android_asset,
        // an id with no resource, an https URI and a string without the "data:" prefix.
        assertNull(DelegatingAdapter(context.assets, 3).build(registry).fetcherFor(Uri.parse("file:///sdcard/a.png")))
        assertNull(DelegatingAdapter(context.resources, 4).build(registry).fetcherFor(0x7f7f7f7f))
        assertNull(DelegatingAdapter(context.contentResolver, 5).build(registry).fetcherFor(web))
        assertNull(DelegatingAdapter(6).build(registry).fetcherFor(web.toString()))
    }
}
