/*
 * Tells ChatBubble which side, colors and glyph a message gets.
 */
package app.melvanex.ui.components

enum class MessageRole { USER, ASSISTANT }
