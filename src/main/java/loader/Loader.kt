package loader

import android.content.res.AssetManager
import android.net.Uri

import com.bumptech.glide.load.data.DataFetcher

/**
 * Finds the data of one kind of model.
 */
interface Loader {
    /**
     * Returns the fetcher that opens [model]'s data, or null when this loader does not handle it.
     */
    fun fetcherFor(model: Any): DataFetcher?
}

/**
 * Builds a loader, with the registry at hand for loaders it hands models on to.
 */
interface LoaderFactory {
    fun build(registry: LoaderRegistry): Loader
}

interface AssetFetcherSource {
    fun buildAssetFetcher(assetManager: AssetManager, path: String): DataFetcher
}

interface UriFetcherSource {
    fun buildUriFetcher(uri: Uri): DataFetcher
}

/**
 * Holds one factory for each pair of model and data classes.
 */
class LoaderRegistry {
    private val factories = HashMap<Pair<Class<*>, Class<*>>, LoaderFactory>()

    fun register(modelClass: Class<*>, dataClass: Class<*>, factory: LoaderFactory) {
        factories[modelClass to dataClass] = factory
    }

    /**
     * Builds a new loader from the factory registered for the pair; an unregistered pair throws
     * NoSuchElementException.
     */
    fun loaderFor(modelClass: Class<*>, dataClass: Class<*>): Loader {
        return factories.getValue(modelClass to dataClass).build(this)
    }
}
