package quirks

/**
 * The device quirks that apply here.
 */
class QuirkLookup(private val quirks: List<Any>) {
    /**
     * The held quirk of [quirkClass], or null.
     */
    fun <T> get(quirkClass: Class<T>): T? {
        return quirks.firstOrNull { quirkClass.isInstance(it) }?.let { quirkClass.cast(it) }
    }

    companion object {
        /**
         * The quirks in force; the app sets them at start, and until then none apply.
         */
        @JvmStatic
        var current = QuirkLookup(emptyList())
    }
}
