package app.melvanex.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp

/**
 * The opinionated text styles. They wire the brand font families to fixed
 * sizes, line heights and colors once.
 */
object MelvanexType {

    // Wordmark in Fraunces.
    val wordmark = TextStyle(
        fontFamily = FrauncesRegular,
        fontSize = 28.sp,
        color = InkPrimary
    )

    // Display — the big Fraunces headline.
    val displayHeadline = TextStyle(
        fontFamily = FrauncesSemiBold,
        fontSize = 40.sp,
        lineHeight = 46.sp,
        color = InkPrimary
    )

    // The persona name shown on each card.
    val personaName = TextStyle(
        fontFamily = FrauncesSemiBold,
        fontSize = 34.sp,
        lineHeight = 40.sp,
        color = InkPrimary
    )

    // Headline — the short line under the name.
    val headline = TextStyle(
        fontFamily = FrauncesMedium,
        fontSize = 22.sp,
        lineHeight = 28.sp,
        color = InkPrimary
    )

    // Body paragraph.
    val body = TextStyle(
        fontFamily = PublicSansRegular,
        fontSize = 16.sp,
        lineHeight = 23.sp,
        color = InkPrimary
    )

    // Muted body text (de-emphasized paragraphs).
    val bodyMuted = TextStyle(
        fontFamily = PublicSansRegular,
        fontSize = 15.sp,
        lineHeight = 21.sp,
        color = InkMuted
    )

    // Label — eyebrow/role text, kicker labels above headings.
    val label = TextStyle(
        fontFamily = PublicSansMedium,
        fontSize = 14.sp,
        lineHeight = 19.sp,
        color = InkPrimary
    )

    // Button label.
    val button = TextStyle(
        fontFamily = PublicSansSemiBold,
        fontSize = 16.sp,
        color = BgBase                         // light text on dark fills
    )

    // Caption — small metadata text.
    val caption = TextStyle(
        fontFamily = PublicSansRegular,
        fontSize = 13.sp,
        lineHeight = 17.sp,
        color = InkMuted
    )
}
