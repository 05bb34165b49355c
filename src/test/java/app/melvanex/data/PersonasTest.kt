/*
 * Checks the persona rules: each founder type is paired with the other side's persona, and every
 * founder type's persona is listed in PERSONAS. Every PersonaKey also parses back from its key
 * string.
 */
package app.melvanex.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PersonasTest {

    @Test fun eachFounderTypeGetsTheOtherTeamsPersona() {
        assertEquals(PersonaKey.MARKETING, personaForFounderType(FounderType.TECHNICAL).key)
        assertEquals(PersonaKey.TECHNICAL, personaForFounderType(FounderType.MARKETING).key)
        assertTrue(FounderType.entries.all { personaForFounderType(it).key in PERSONAS })
    }

    @Test fun personaKeysRoundTripThroughTheirWireStrings() {
        assertEquals(PersonaKey.entries, PersonaKey.entries.map { personaKeyFromString(it.key) })
    }
}
