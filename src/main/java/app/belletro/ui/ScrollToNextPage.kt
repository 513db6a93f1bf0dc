/*
 * Animates the pager one page past its current page.
 */
package app.belletro.ui

import androidx.compose.foundation.pager.PagerState

private suspend fun scrollToNextPage(pagerState: PagerState) {
    pagerState.animateScrollToPage(pagerState.currentPage + 1)
}
