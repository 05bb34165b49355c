/*
 * Renders a row of small circles for the onboarding steps. It holds no state; Welcome passes step
 * 1 of 4 and sign-up passes step 2.
 */
package app.melvanex.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.melvanex.ui.theme.InkPrimary
import app.melvanex.ui.theme.LineSubtle

/** Onboarding progress: steps up to [currentStep] (1-based) are filled, the rest faint. */
@Composable
fun ProgressDots(currentStep: Int, totalSteps: Int) {
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // With currentStep 2 of 4, dots 1 and 2 are ink and dots 3 and 4 are faint. A currentStep
        // of 0 leaves every dot faint, and one above totalSteps fills them all.
        for (step in 1..totalSteps) {
            Box(Modifier.size(8.dp).background(if (step <= currentStep) InkPrimary else LineSubtle, CircleShape))
        }
    }
}
