package models

import androidx.annotation.DrawableRes

/** One row of an options dialog (e.g. the attachment options): its [title] and [icon] drawable. */
data class OptionItem(
    val title: String,
    @DrawableRes val icon: Int
)
