package unnamed

/** A menu that can be closed; a top-level menu is its own root. */
open class MenuModel {
    /** The top-level menu this menu belongs to. */
    open fun rootMenu(): MenuModel = this

    /** Closes this menu; [allMenusAreClosing] is true when every open menu is closing with it. */
    open fun close(allMenusAreClosing: Boolean) {}
}
