/*
 * Pairs each founder type with the other team's persona and maps wire keys back to PersonaKey.
 * PERSONAS is built from one list keyed by PersonaKey, and both keys have an entry, so getValue
 * below finds a persona for either key.
 */
package app.melvanex.data

import androidx.compose.ui.graphics.Color
import app.melvanex.ui.theme.AccentMarketing
import app.melvanex.ui.theme.AccentTechnical

/** [key] is the wire value, stored as persona_key and sent to the chat function. */
enum class PersonaKey(val key: String) {
    MARKETING("marketing"),
    TECHNICAL("technical"),
}

data class Persona(
    val key: PersonaKey,
    val name: String,
    val tagline: String,
    val accentColor: Color,
)

// One co-founder per team, each in its team's accent.
val PERSONAS: Map<PersonaKey, Persona> = listOf(
    Persona(PersonaKey.MARKETING, "Mara", "Your go-to-market co-founder", AccentMarketing),
    Persona(PersonaKey.TECHNICAL, "Theo", "Your technical co-founder", AccentTechnical),
).associateBy { it.key }

/** A co-founder complements the founder, so each founder type gets the other team's persona. */
fun personaForFounderType(founderType: FounderType): Persona = when (founderType) {
    // The when is exhaustive over FounderType, so a new founder type will not compile until it is
    // given a persona here.
    FounderType.TECHNICAL -> PERSONAS.getValue(PersonaKey.MARKETING)
    FounderType.MARKETING -> PERSONAS.getValue(PersonaKey.TECHNICAL)
}

/** Throws for a string that is no persona's key, as FounderType.valueOf does for founder_type. */
fun personaKeyFromString(value: String): PersonaKey = PersonaKey.entries.first { it.key == value }
