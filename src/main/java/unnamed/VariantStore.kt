package unnamed

/** The backing store of [PooledHolder]'s variant 18; it keeps the variant number it was made with. */
class VariantStore(@JvmField val variant: Int)
