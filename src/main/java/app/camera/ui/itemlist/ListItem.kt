package app.camera.ui.itemlist

/** One entry of an item list; the default is an empty item at no position. */
class ListItem {
    var text: String = ""
    /**
     * -1 is the unset value for index and for tag.
     */
    var index: Int = -1
    var tag: Int = -1
}
