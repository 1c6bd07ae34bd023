// Stand-in for the image loader's data fetchers, whose library comes only as an AAR: the fetcher
// type with its one call, and the asset and URI fetchers that open real data.
package com.bumptech.glide.load.data

import android.content.ContentResolver
import android.content.res.AssetFileDescriptor
import android.content.res.AssetManager
import android.net.Uri

import java.io.FileNotFoundException
import java.io.InputStream

/**
 * Opens one model's data.
 */
fun interface DataFetcher {
    fun open(): Any
}

/**
 * Opens the asset at [path] as a stream. [kind] is the fetcher's role; 1, the stream, is the only
 * one here.
 */
class AssetPathFetcher(private val assetManager: AssetManager, private val path: String, val kind: Int) : DataFetcher {
    override fun open(): InputStream = assetManager.open(path)
}

/**
 * Opens [uri]'s AssetFileDescriptor through [resolver]. [kind] is the fetcher's role; 1, the
 * descriptor, is the only one here.
 */
class LocalUriFetcher(val kind: Int, private val uri: Uri, private val resolver: ContentResolver) : DataFetcher {
    override fun open(): AssetFileDescriptor {
        return resolver.openAssetFileDescriptor(uri, "r") ?: throw FileNotFoundException("No descriptor for $uri")
    }
}
