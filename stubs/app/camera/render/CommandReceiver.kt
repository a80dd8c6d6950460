// Stand-in for the native renderer, which draws the camera frame with the template and the
// filter and is not part of this tree. It takes the app's commands and keeps what it was told.
package app.camera.render

class CommandReceiver {
    class Command(val command: Int, val value: Int, val text: String, val obj: Any?)

    /** The number of colour filters the renderer offers. */
    val filterCount = 12

    /** Every command received, oldest first. */
    val commands = ArrayList<Command>()

    fun sendCommand(command: Int, value: Int, text: String, obj: Any?) {
        commands.add(Command(command, value, text, obj))
    }
}
