package app.moreapp

/** Told about every "more apps" click, before the store is opened. */
interface MoreAppCallback {
    /**
     * title and url may be null, as in MoreAppItem.
     */
    fun onMoreAppClicked(tag: String, title: String?, url: String?)
}
