package textinput

/**
 * The text being edited, and the composing region within it (-1 when there is none).
 */
class EditingState(val text: String, val composingStart: Int, val composingEnd: Int)

/**
 * How a text input client is set up; [autofill] is null when the field takes no autofill.
 */
class InputConfiguration(val autofill: Autofill?) {
    class Autofill(val editState: EditingState)
}
