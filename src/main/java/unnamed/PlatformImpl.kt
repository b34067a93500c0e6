package unnamed

import android.view.ContentInfo
import android.view.View

/**
 * The platform's object behind a holder: either a view (with the variant it was made for), where
 * API 30's [ViewImplHolder] is not used, or a built [ContentInfo].
 */
class PlatformImpl {
    @JvmField
    val variant: Int

    @JvmField
    val view: View?

    @JvmField
    val contentInfo: ContentInfo?

    constructor(variant: Int, view: View) {
        this.variant = variant
        this.view = view
        this.contentInfo = null
    }

    constructor(contentInfo: ContentInfo) {
        this.variant = 0
        this.view = null
        this.contentInfo = contentInfo
    }
}
