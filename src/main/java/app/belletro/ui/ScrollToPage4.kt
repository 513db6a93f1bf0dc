/*
 * Animates the pager to the page at index 4.
 */
package app.belletro.ui

import androidx.compose.foundation.pager.PagerState

private suspend fun scrollToPage4(pagerState: PagerState) {
    pagerState.animateScrollToPage(4)
}
