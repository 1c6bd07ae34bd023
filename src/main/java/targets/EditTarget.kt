package targets

import io.flutter.plugin.editing.i_2

/**
 * What text input is going to: the framework's client or a platform view, with its [id].
 */
class EditTarget(val targetType: i_2, val id: Int)
