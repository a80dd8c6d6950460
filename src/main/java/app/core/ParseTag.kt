package app.core

/** One tag of a server reply: its name and its text, which may be absent. */
class ParseTag(val name: String, val value: String?)
