package app.melvanex.ui.theme

import androidx.compose.ui.graphics.Color

// ═══════════════════════════════════════════════════════════════════════════
//  MELVANEX BRAND PALETTE
//  Import colors from here so a palette change is one edit.
//
//  Full-color LIGHT theme. Airy and tinted — never pure #FFFFFF or #000000.
// ═══════════════════════════════════════════════════════════════════════════

// ── Surfaces ──────────────────────────────────────────────────────────────
val BgBase = Color(0xFFF6F4EF)              // warm cream — the app canvas
/**
 * Theme.kt maps this to the Material surface role, so cards and sheets sit one step deeper than
 * the BgBase canvas.
 */
val BgRaised = Color(0xFFEFEDE5)            // slightly deeper cream — cards, sheets

// ── Ink (text) ───────────────────────────────────────────────────────────
val InkPrimary = Color(0xFF17160F)          // deep ink — headlines, body text
/**
 * Shared by bodyMuted, captions and the Material secondary role, so changing it shifts all three.
 */
val InkMuted = Color(0xFF5B5947)            // muted ink — captions, secondary text

// ── Lines / dividers ──────────────────────────────────────────────────────
val LineSubtle = Color(0xFFDFDACC)          // soft rule between rows

// ── Accents — one per team ────────────────────────────────────────────────
val AccentMarketing = Color(0xFFB8863B)     // warm ochre — Marketing
val AccentTechnical = Color(0xFF33475B)     // slate blue — Technical

// ── State ─────────────────────────────────────────────────────────────────
val StateError = Color(0xFFA23B2E)          // brick red — error states only
