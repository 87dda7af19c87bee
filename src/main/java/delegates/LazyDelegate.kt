package delegates

/** The chat screen's holder of lazily computed values (ChatFragment.lazyDelegate). */
class LazyDelegate
