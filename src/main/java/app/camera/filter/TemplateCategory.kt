package app.camera.filter

/**
 * Template pages in tab order; END only marks the page count and has no page of its own.
 */
enum class TemplateCategory {
    /**
     * Keep END last: its ordinal is the page count, 3 here.
     */
    ALL, IMAGE, WARP, END
}
