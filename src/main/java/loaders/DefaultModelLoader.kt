package loaders

import com.bumptech.glide.load.data.DataFetcher

import encoding.EncoderHolder

import loader.Loader

import java.io.ByteArrayInputStream

/**
 * Serves `data:` URL strings; the fetcher opens the bytes that [encoder] decodes from the payload.
 */
class DefaultModelLoader(private val encoder: EncoderHolder) : Loader {
    override fun fetcherFor(model: Any): DataFetcher? {
        val url = model as? String ?: return null
        if (!url.startsWith("data:")) {
            return null
        }
        // Decoding waits until the fetcher opens, so a loader lookup stays cheap.
        return DataFetcher { ByteArrayInputStream(encoder.decode(url)) }
    }
}
