// Stand-in for a string helper of the coroutines library's shrunk build, which no registry here
// serves under this name.
package kotlinx.coroutines.flow

object e_2 {
    /**
     * Returns [message] followed by [number], as in "Status Code: 200".
     */
    @JvmStatic
    fun h(number: Int, message: String): String {
        return message + number
    }
}
