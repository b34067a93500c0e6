package unnamed

import android.view.View

/** The backing object of [PooledHolder] for a view on API 30 and above. */
class ViewImplHolder(@JvmField val variant: Int, view: View) {
    @JvmField
    var view: View = view
}
