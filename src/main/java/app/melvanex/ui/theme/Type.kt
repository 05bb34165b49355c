package app.melvanex.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontVariation
import app.melvanex.R

// ═══════════════════════════════════════════════════════════════════════════
//  MELVANEX FONT FAMILIES (bundled variable fonts)
//
//  Fraunces — wordmark, persona names, headlines.
//  Public Sans — body text, buttons, labels.
//
//  Each family is a single variable font file. Every weight gets its own
//  font family that pins the wght axis through FontVariation.weight().
// ═══════════════════════════════════════════════════════════════════════════

// Fraunces — one font FAMILY per weight.
val FrauncesRegular = frauncesWeight(400)
val FrauncesMedium = frauncesWeight(500)
val FrauncesSemiBold = frauncesWeight(600)

// Public Sans — one font FAMILY per weight.
val PublicSansRegular = publicSansWeight(400)
val PublicSansMedium = publicSansWeight(500)
val PublicSansSemiBold = publicSansWeight(600)

// ═══════════════════════════════════════════════════════════════════════════
//  MATERIAL TYPOGRAPHY
//  Moves the commonly-used Material roles onto the Melvanex scale:
//  Fraunces for displays/headings, Public Sans for body/UI labels.
// ═══════════════════════════════════════════════════════════════════════════
val MelvanexMaterialTypography = run {
    // The titles, bodySmall, labelMedium and labelSmall copy this default, so they keep Material's
    // sizes and spacing and only swap the font family.
    val base = Typography()
    // displaySmall, headlineSmall, bodyLarge, bodyMedium and labelLarge take the Melvanex styles
    // whole, including their ink colors, so Material text in those roles carries that color.
    base.copy(
        displaySmall = MelvanexType.displayHeadline,
        headlineSmall = MelvanexType.headline,
        titleLarge = base.titleLarge.copy(fontFamily = FrauncesMedium),
        titleMedium = base.titleMedium.copy(fontFamily = PublicSansMedium),
        bodyLarge = MelvanexType.body,
        bodyMedium = MelvanexType.bodyMuted,
        bodySmall = base.bodySmall.copy(fontFamily = PublicSansRegular),
        labelLarge = MelvanexType.label,
        labelMedium = base.labelMedium.copy(fontFamily = PublicSansMedium),
        labelSmall = base.labelSmall.copy(fontFamily = PublicSansRegular)
    )
}

/**
 * Each call builds a separate family from the one variable file, with the wght axis pinned to the
 * given value, for example 600 for SemiBold.
 */
private fun frauncesWeight(weight: Int): FontFamily = FontFamily(
    Font(
        R.font.fraunces_variable,
        variationSettings = FontVariation.Settings(FontVariation.weight(weight))
    )
)

private fun publicSansWeight(weight: Int): FontFamily = FontFamily(
    Font(
        R.font.public_sans_variable,
        variationSettings = FontVariation.Settings(FontVariation.weight(weight))
    )
)
