package app.moreapp

/** One "more apps" entry: its title, store url and icon (a path or url Glide can load). */
class MoreAppItem(var title: String? = null, var url: String? = null, var iconPath: String? = null)
