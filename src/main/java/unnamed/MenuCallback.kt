package unnamed

/** Told when a menu closes and asked whether it takes over a submenu. */
interface MenuCallback {
    /** Called when [menu] closes; [allMenusClosing] is true when every open menu is closing. */
    fun dispatchState(menu: MenuModel, allMenusClosing: Boolean)

    /** Called when a submenu is about to open; true when the callback handles it itself. */
    fun delegateTo(menu: MenuModel): Boolean
}
