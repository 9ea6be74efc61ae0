/*
 * Hosts the feedback form in a RecyclerView, turning the session into a flat list of items and
 * each item into a row. Nothing shows until refresh() asks generateRecyclerItemList for a new list
 * from the session and redraws. Each item reports a numeric view type, and onCreateViewHolder maps
 * that number to a holder class. onBindViewHolder then matches on that holder class and casts the
 * item at the same position to its matching item class. So an item's view type and its class must
 * always agree.
 */
package com.alibaba.dingtalk.feedback

import android.view.LayoutInflater
import android.view.ViewGroup

import com.alibaba.dingtalk.feedback.widget.CachedTagLayout
import com.alibaba.dingtalk.feedback.widget.FeedbackSelectLevelComponent

import res.FeedbackLayout

class FeedbackContentRecyclerAdapter(private val mSession: IFeedbackSession) :
    androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    /**
     * Starts empty, so the list shows no rows until refresh() runs. It is only ever replaced as a
     * whole, never edited in place.
     */
    private var mItemList: List<IFeedbackContentItem> = emptyList()
    /**
     * Read-only access to the items currently shown, for callers outside the adapter.
     */
    val itemList: List<IFeedbackContentItem> get() = mItemList

    override fun getItemCount(): Int = mItemList.size

    /**
     * The item picks its own view type. The number must be one of the cases 0 to 10 below and must
     * match the holder class whose bind call expects this item's class.
     */
    override fun getItemViewType(position: Int): Int = mItemList[position].getViewType()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): androidx.recyclerview.widget.RecyclerView.ViewHolder {

        // This is lateinit and the when has no else branch. A view type outside 0 to 10 leaves it
        // unset, so reading it at the return throws UninitializedPropertyAccessException.
        lateinit var viewHolder: AbstractFeedbackContentItemViewHolder<*>

        when (viewType) {

            0 -> {
                viewHolder = DividerItemViewHolder(parent.context)
            }

            1 -> {
                viewHolder = LineItemViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(FeedbackLayout.itemLine, parent, false)
                )
            }

            2 -> {
                viewHolder = TitleItemViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(FeedbackLayout.itemTitle, parent, false)
                )
            }

            3 -> {
                viewHolder = SubTitleItemViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(FeedbackLayout.itemSubTitle, parent, false)
                )
            }

            4 -> {
                viewHolder = CoverImageItemViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(FeedbackLayout.itemCoverImage, parent, false)
                )
            }

            5 -> {
                // The level selector builds its own view from the parent and the session. So the
                // holder gets the component and the view it made instead of an inflated layout.
                val component = FeedbackSelectLevelComponent(parent, mSession)
                viewHolder = LevelSelectorItemViewHolder(component, component.itemView)
            }

            6 -> {
                viewHolder = SectionTitleItemViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(FeedbackLayout.itemSectionTitle, parent, false)
                )
            }

            7 -> {
                // Like the level selector and tag group holders, this one also gets the session,
                // which the holders built only from a layout or context do not.
                viewHolder = ExpandableSectionTitleItemViewHolder(
                    mSession,
                    LayoutInflater.from(
                        parent.context
                    ).inflate(FeedbackLayout.itemSectionTitleExpandable, parent, false)
                )
            }

            8 -> {
                viewHolder = TagGroupItemViewHolder(
                    mSession, CachedTagLayout(parent.context)
                )
            }

            9 -> {
                viewHolder = TagItemViewHolder(
                        LayoutInflater.from(parent.context)
                                .inflate(FeedbackLayout.itemTag, parent, false)
                )
            }

            10 -> {
                viewHolder = EditViewHolder(
                        LayoutInflater.from(parent.context)
                                .inflate(FeedbackLayout.itemEdit, parent, false)
                )
            }

        }

        return viewHolder
    }

    override fun onBindViewHolder(
        holder: androidx.recyclerview.widget.RecyclerView.ViewHolder,
        position: Int
    ) {

        // The match is on the holder's class. A holder class not listed here gets no bind call,
        // and an item whose class differs from the one cast for its holder throws
        // ClassCastException.
        when (holder) {

            is DividerItemViewHolder -> {
                holder.bind(mItemList[position] as DividerItem)
            }

            is TitleItemViewHolder -> {
                holder.bind(mItemList[position] as TitleItem)
            }

            is SubTitleItemViewHolder -> {
                holder.bind(mItemList[position] as SubTitleItem)
            }

            is CoverImageItemViewHolder -> {
                holder.bind(mItemList[position] as CoverImageItem)
            }

            is LevelSelectorItemViewHolder -> {
                holder.bind(mItemList[position] as LevelSelectorItem)
            }

            is SectionTitleItemViewHolder -> {
                holder.bind(mItemList[position] as SectionTitleItem)
            }

            is ExpandableSectionTitleItemViewHolder -> {
                holder.bind(mItemList[position] as ExpandableSectionTitleItem)
            }

            is TagGroupItemViewHolder -> {
                holder.bind(mItemList[position] as TagGroupItem)
            }

            is TagItemViewHolder -> {
                holder.bind(mItemList[position] as TagItem)
            }

            is EditViewHolder -> {
                holder.bind(mItemList[position] as EditItem)
            }

        }

    }

    fun refresh() {
        // Rebuilds the whole list from the session's current state and redraws every row, since no
        // per-item change ranges are worked out.
        mItemList = generateRecyclerItemList(mSession)
        notifyDataSetChanged()
    }

}
