package app.belletro.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The screen scaffold: a top bar (back arrow when [onBack] is given, an optional eyebrow above the
 * title, the [actions] slot at the end) over a scrolling, padded column.
 */
@Composable
fun QScreen(
    title: String = "",
    onBack: (() -> Unit)? = null,
    eyebrow: String = "",
    actions: @Composable RowScope.() -> Unit = {},
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(Modifier.fillMaxSize().background(Palette.ink)) {
        Row(
            Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (onBack != null) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = Palette.textPrimary)
                }
            } else {
                Spacer(Modifier.width(16.dp))
            }
            Column(Modifier.weight(1f)) {
                if (eyebrow.isNotEmpty()) Text(eyebrow.uppercase(), color = Palette.brass, style = QFont.ui(11, FontWeight.SemiBold))
                if (title.isNotEmpty()) Text(title, color = Palette.textPrimary, style = QFont.ui(18, FontWeight.Medium))
            }
            actions()
        }
        Column(
            Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()).padding(20.dp),
            content = content,
        )
    }
}

/** A rounded slate card; its content is laid out as a column. */
@Composable
fun Panel(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    val shape = RoundedCornerShape(14.dp)
    Column(
        modifier
            .fillMaxWidth()
            .background(Palette.slate, shape)
            .border(1.dp, Palette.line, shape)
            .padding(18.dp),
        content = content,
    )
}

/** The full-width brass call to action. */
@Composable
fun PrimaryButton(label: String, enabled: Boolean = true, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier.fillMaxWidth().height(52.dp),
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Palette.brass,
            contentColor = Palette.ink,
            disabledContainerColor = Palette.slateRaised,
            disabledContentColor = Palette.textMuted,
        ),
    ) {
        Text(label, style = QFont.ui(16, FontWeight.SemiBold))
    }
}

/** An outlined secondary button with a leading icon. */
@Composable
fun GhostButton(label: String, icon: ImageVector, modifier: Modifier = Modifier, onClick: () -> Unit) {
    OutlinedButton(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(12.dp),
        border = BorderStroke(1.dp, Palette.line),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = Palette.brass),
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text(label, style = QFont.ui(14, FontWeight.Medium))
    }
}

/** A tappable brass row: icon, text and a forward arrow. */
@Composable
fun BrassNavRow(text: String, icon: ImageVector, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Row(
        modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, contentDescription = null, tint = Palette.brass)
        Spacer(Modifier.width(10.dp))
        Text(text, color = Palette.brass, style = QFont.ui(15, FontWeight.SemiBold), modifier = Modifier.weight(1f))
        Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = null, tint = Palette.brass)
    }
}

/** [total] pips of [size] dp in a row: the first [filled] solid, the rest outlined. */
@Composable
fun QuorumPips(filled: Int, total: Int, size: Int, modifier: Modifier = Modifier) {
    Row(modifier, horizontalArrangement = Arrangement.spacedBy((size / 2).dp)) {
        repeat(total) { i ->
            val pip = Modifier.size(size.dp)
            Box(
                if (i < filled) pip.background(Palette.brass, CircleShape)
                else pip.border(2.dp, Palette.line, CircleShape),
            )
        }
    }
}
