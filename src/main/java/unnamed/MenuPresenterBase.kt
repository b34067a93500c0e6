package unnamed

/** Presents [menu] and forwards what happens to it to [callback], when there is one. */
open class MenuPresenterBase(@JvmField val callback: MenuCallback?, @JvmField val menu: MenuModel)
