package targets

import io.flutter.plugin.editing.InputTargetType

/**
 * What text input is going to: the framework's client or a platform view, with its [id].
 */
class EditTarget(val targetType: InputTargetType, val id: Int)
