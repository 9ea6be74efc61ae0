package swipe

/**
 * One swipe direction on the swipe settings page: the direction's title, the chosen action's name,
 * and (when an action is set) its label, text, colour and the direction's icon.
 */
data class SwipActionModel(
    val title: String,
    val subtitle: String,
    val hasExtra: Boolean,
    val actionLabelResId: Int,
    val actionText: String,
    val actionColor: Int,
    val iconResId: Int
)
