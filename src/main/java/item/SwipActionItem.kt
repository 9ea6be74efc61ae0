package item

/**
 * A row of the swipe action list: its name, its place in the list, and the value stored for it.
 */
data class SwipActionItem(val name: String, val type: Int, val value: Int)
