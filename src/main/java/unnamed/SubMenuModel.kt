package unnamed

import android.view.MenuItem

/** A menu opened from [menuItem] of [parentMenu]; its root is its parent's root. */
open class SubMenuModel(@JvmField val parentMenu: MenuModel, @JvmField val menuItem: MenuItem) : MenuModel() {
    override fun rootMenu(): MenuModel = parentMenu.rootMenu()
}
