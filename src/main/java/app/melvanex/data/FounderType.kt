/*
 * Enum with two founder kinds: technical and marketing.
 */
package app.melvanex.data

enum class FounderType { TECHNICAL, MARKETING }
