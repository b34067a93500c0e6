package unnamed

/** What [ContentBuilder.build] returns: the built content, held by its [PlatformImpl]. */
class ContentPayload(@JvmField val impl: PlatformImpl)
