package unnamed

import android.net.Uri
import android.os.Bundle

/** Builds a [ContentPayload]: the content's link URI, extras and flags, then build(). */
interface ContentBuilder {
    fun build(): ContentPayload

    fun setLinkUri(uri: Uri?)

    fun setExtras(bundle: Bundle?)

    fun setFlags(flags: Int)
}
