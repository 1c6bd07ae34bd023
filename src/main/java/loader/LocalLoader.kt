package loader

import android.content.ContentResolver
import android.content.res.AssetManager
import android.content.res.Resources
import android.net.Uri

import com.bumptech.glide.load.data.DataFetcher

/**
 * Loads local data in one of two roles. The asset constructor serves `file:///android_asset/`
 * URIs; the Resources constructor turns resource ids into
 * `android.resource://<package>/<type>/<entry>` URIs and hands them to [uriLoader].
 */
class LocalLoader private constructor(
    val kind: Int,
    private val assetManager: AssetManager?,
    private val fetcherSource: AssetFetcherSource?,
    private val resources: Resources?,
    private val uriLoader: Loader?
) : Loader {
    constructor(kind: Int, assetManager: AssetManager, fetcherSource: AssetFetcherSource) :
        this(kind, assetManager, fetcherSource, null, null)

    // The resource role has no kind of its own.
    constructor(resources: Resources, uriLoader: Loader) : this(-1, null, null, resources, uriLoader)

    override fun fetcherFor(model: Any): DataFetcher? {
        if (resources != null) {
            val id = model as? Int ?: return null
            val uri = try {
                ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + resources.getResourcePackageName(id) + "/" +
                    resources.getResourceTypeName(id) + "/" + resources.getResourceEntryName(id)
            } catch (e: Resources.NotFoundException) {
                // An id with no resource is not this loader's model.
                return null
            }
            return uriLoader!!.fetcherFor(Uri.parse(uri))
        }
        val segments = (model as? Uri ?: return null).pathSegments
        if (model.scheme != ContentResolver.SCHEME_FILE || segments.size < 2 || segments[0] != "android_asset") {
            return null
        }
        return fetcherSource!!.buildAssetFetcher(assetManager!!, segments.drop(1).joinToString("/"))
    }
}

/**
 * Serves content, file and android.resource URIs through [fetcherSource].
 */
class LocalUriLoader(private val fetcherSource: UriFetcherSource) : Loader {
    override fun fetcherFor(model: Any): DataFetcher? {
        val uri = model as? Uri ?: return null
        return if (uri.scheme in SCHEMES) fetcherSource.buildUriFetcher(uri) else null
    }

    private companion object {
        val SCHEMES = setOf(ContentResolver.SCHEME_CONTENT, ContentResolver.SCHEME_FILE, ContentResolver.SCHEME_ANDROID_RESOURCE)
    }
}
