/*
 * Holds the recover screen's fixed labels and delete icon as lambdas stored in vals, so every call
 * site shares one instance instead of creating a new lambda.
 */
package app.belletro.ui.recover

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import app.belletro.R
import app.belletro.ui.Palette

/** Static, non-capturing content blocks used by the recover screen. */
object ComposableSingletonsRecoverScreen {
    /**
     * The RowScope receiver lets this fill any slot typed RowScope.() -> Unit, such as a button's
     * content, and the text is looked up through stringResource when it is composed.
     */
    internal val clearLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.clear), color = Palette.brass)
    }

    /**
     * A null contentDescription marks the icon as decorative, so its meaning must come from the
     * surrounding content.
     */
    internal val deleteIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Delete,
            contentDescription = null,
            tint = Palette.textMuted,
        )
    }

    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.cancel), color = Palette.brass)
    }
}
