package app.melvanex.ui.components

/**
 * PRIMARY is the filled call to action; SECONDARY is outlined, for lesser actions beside it.
 */
enum class ButtonVariant { PRIMARY, SECONDARY }
