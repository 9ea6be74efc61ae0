/*
 * Shows recipients as ChipItemView chips in a multi-line layout and keeps their ContactChip data
 * in a RecipientList. Each chip view is tagged with its ContactChip, so a view can be mapped back
 * to its list entry. A new chip is inserted before a trailing RecipientsEditor when the last child
 * is one, which keeps the editor at the end. Selection is shared state in selectedChip: a first
 * click or Delete press highlights a chip, and a second one on the highlighted chip removes both
 * the view and its entry through removeChip. Typed text that is not yet a chip can be parked as a
 * pending ContactChip and read back later.
 */
package com.alibaba.cloudmail.chips;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.cloudmail.R;

import java.util.Iterator;

public class RecipientsPanel extends MultiLineRelativeLayout {
   
    /**
     * Backing list with one ContactChip per chip view; addRecipient keeps addresses unique, and
     * methods still null-check it and recreate it when needed.
     */
    private RecipientList recipients = new RecipientList();
    /**
     * Built from editor text by setPendingText; null when there is no text or after refreshLayout.
     */
    private ContactChip pendingRecipient;
    private ChipsChangeListener changeListener;
    

    /**
     * The chip the user selected by click or Delete key; removeChip and hideOverflowViews set it
     * back to null.
     */
    private ChipItemView selectedChip;
 
    /**
     * When non-null, chips added afterwards use it in touch mode 1 instead of defaultClickListener
     * in touch mode 0.
     */
    private OnClickListener chipClickListener;

    public RecipientsPanel(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        
        initSpacing();
    }
    
    public RecipientsPanel(Context context, AttributeSet attributeset,int index){
        super(context, attributeset,index);
        
        initSpacing();
    }
    
    /**
     * Passes the listener to the base class's setOnClickListener and skips this class's override,
     * so chipClickListener and the chips' listeners stay unchanged.
     */
    public final void setChipClickListener(View.OnClickListener onClickListener)
    {
        super.setOnClickListener(onClickListener);
    }
    
    /**
     * Reads both gaps from dimension resources, truncates the float pixel values to int and hands
     * them to the base layout.
     */
    private void initSpacing(){
        int horizontalSpace = (int)getResources().getDimension(R.dimen.recipient_horizontal_space);
        int verticalSpace = (int)getResources().getDimension(R.dimen.recipient_vertical_space);
        
        setHorizontalSpace(horizontalSpace);
        setVerticalSpace(verticalSpace);
    }
    
    /**
     * Only reports the recipient count, or 0 when the list is null; no view is touched.
     */
    public final int clearHiddenViews()
    {
        int count = 0;
        if(recipients != null)
            count = recipients.size();
        return count;
    }
    
    /**
     * Null or empty text clears the pending recipient; otherwise the whole text is passed as both
     * constructor arguments of the ContactChip.
     */
    public final void setPendingText(Editable paramEditable)
    {
        if((paramEditable == null) || (TextUtils.isEmpty(paramEditable.toString())))
        {
          this.pendingRecipient = null;
          return;
        }
        String str = paramEditable.toString();
        this.pendingRecipient = new ContactChip(str, str);
      }
    
    public final void refreshLayout()
    {
        this.pendingRecipient = null;
    }
    
    /**
     * Returns the pending recipient set by setPendingText, or null.
     */
    public final ContactChip restoreHiddenViews()
    {
        return this.pendingRecipient;
    }
    
    /**
     * Replaces both chip listeners but not the panel's own click handler, so the panel view gets
     * no listener from this call, and chips already added keep the listener they were given.
     */
    @Override
    public void setOnClickListener(View.OnClickListener onClickListener)
    {
        this.chipClickListener = onClickListener;
        this.defaultClickListener = onClickListener;
    }
        
    /**
     * Finds the ContactChip through the view's tag, removes it from the list and the view from the
     * layout, then clears the selection; a null or untagged view changes nothing, though the
     * editor hint is still reset.
     */
    private void removeChip(ChipItemView itemView){
        if((itemView != null) && (itemView.getTag() != null) && (recipients != null))
        {
            if(recipients.size() > 0){
                recipients.remove(itemView.getTag());
            }
            
            removeView(itemView);
            
            this.selectedChip = null;
            
        }
        
        updateEditorHint();
        
        if(changeListener != null){
            // ChipsChangeListener declares no callbacks
        }
    }
    
    /**
     * Scans the list and compares addresses with equals, so a match must be exact, including case.
     */
    public final boolean containsRecipient(String paramString)
    {
        if(this.recipients != null){
           Iterator<ContactChip> iterator = this.recipients.iterator();
           while(iterator.hasNext())
             if(iterator.next().getAddress().equals(paramString))
               return true;
        }
        return false;
     }
    
    /**
     * 有GAPS的添加Chip
     */
    public final void addRecipient(ContactChip chip,boolean valid)
    {
        if(this.recipients == null)
            this.recipients = new RecipientList();
        
        /**
         * 判断email是否已经添加过了
         */
        String s = chip.getAddress();
        String s0;
        // A recipient whose address equals one already listed is dropped with only a debug log, so
        // no view is created.
        for(int index = 0;index<this.recipients.size();){
            
            s0 = this.recipients.get(index).getAddress();
            if(s.equals(s0)){
                Log.d("MultiLineRelativeLayout", "find the same recipient email, so return");
                return;
            }
            
            index++;
        }
         
        final ChipItemView itemView = ChipItemView.inflate2(getContext());
        itemView.setId((int)System.currentTimeMillis());
        String s1 = chip.getName();
        String s2 = chip.getAddress();
        itemView.setName(s1);
        itemView.setAddress(s2);
        itemView.setHighlighted(false);
        
        // The tag links the view back to its ContactChip, and removeChip relies on it to delete
        // the list entry.
        itemView.setTag(chip);
        if(chipClickListener != null){
            itemView.setOnClickListener(this.chipClickListener);
            itemView.setTouchMode(1);
        }else{
            itemView.setOnClickListener(this.defaultClickListener);
            itemView.setTouchMode(0);
        }
        
        this.recipients.add(chip);
        
        int i;
        // Insertion index: three chips plus a trailing editor give four children, so the chip goes
        // in at index 3 and the editor shifts to index 4; without an editor the chip is appended.
        if(getChildCount() == 0){
           i  = 0;
        }else{
            View view = getChildAt(super.getChildCount()-1);
            if(view instanceof RecipientsEditor){
               
                i = getChildCount()-1;
            }else{
               
                i = getChildCount();
            }
        }
        
        addSpacedView(itemView,i);
        updateEditorHint();
        
        if(changeListener != null){
            // ChipsChangeListener declares no callbacks
        }
        
       
    }
    
    /**
     * Indexes straight into the list; no bounds check is made here.
     */
    public final ContactChip getRecipient(int index)
    {
        return (ContactChip)this.recipients.get(index);
    }
    
    /**
     * Runs after every add and remove; on an empty panel getChildAt returns null, which fails the
     * instanceof test, so nothing happens.
     */
    private void updateEditorHint()
    {
        View localView = getChildAt(-1 + getChildCount());
        if ((localView instanceof RecipientsEditor))
        {
        	//最后一个子视图是编辑框时，清空其提示
          RecipientsEditor localRecipientsEditor = (RecipientsEditor)localView;
          localRecipientsEditor.setHint("");
        }
    }
    
    /**
     * 取消当前选中的Chip
     */
    public final void hideOverflowViews(){
        
        // Unhighlights the chip but leaves the view and its recipient in place.
        if(selectedChip!=null){
           selectedChip.setHighlighted(false);
           selectedChip = null;
        }
    }
    
    /**
     * 获取当前的recipients
     */
    public final RecipientList getRecipients(){
        if(recipients == null){
            recipients = new RecipientList();
        }
        return this.recipients;
            
    }
    
    /**
     * Chip click handler used when no chipClickListener was set: clicking an unhighlighted chip
     * selects and highlights it, and clicking the highlighted chip deletes it.
     */
    private View.OnClickListener defaultClickListener = new View.OnClickListener()
    {
      public final void onClick(View view){
          
        RecipientsPanel recipientsPanel = RecipientsPanel.this;
        if(recipientsPanel.isWrapping()){
            return;
        }
        
        int childCount = recipientsPanel.getChildCount();
        final  View editor = recipientsPanel.getChildAt(childCount - 1);
        
        // Searches every child but the last, which is treated as the editor; if the clicked view
        // is not found, the index falls back to 0.
        int i = 0;
        while(i<childCount-1){
            View childView = recipientsPanel.getChildAt(i);
            if(childView.equals(view))
               break;
            i++;
        }
        // not found among the chips: fall back to the first child
        if(i >= childCount - 1){
            i = 0;
        }
           
        final View childView;
        
        // Picks the child after the clicked one: with [A, B, editor], clicking A gives B and
        // clicking B gives the editor.
        if(++i != childCount){
            
            childView = recipientsPanel.getChildAt(i);
        }else{
            
            childView = editor;
        }
        
        View childFocus = null;
        if(view instanceof ChipItemView){
            ChipItemView chip = (ChipItemView)view;
            if(chip.isHighlighted()){
                 
                 // Focus moves to that following child before the chip is removed; when that child
                 // is the editor, the panel itself then requests focus.
                 recipientsPanel.requestChildFocus(childView, childView);
                 recipientsPanel.removeChip(chip);
                 if(childView.equals(editor)){
                     recipientsPanel.requestFocus();
                 }
                 return;
            }
            // The previous selection is unhighlighted first, so only one chip is highlighted by
            // selection.
            if(selectedChip != null){
                 selectedChip.setHighlighted(false);
            }
            selectedChip = chip;
            selectedChip.setHighlighted(true);
            recipientsPanel.requestChildFocus(chip, chip);
            // After the chip takes focus, focus is handed on to the editor when it is the last
            // child.
            childFocus = recipientsPanel.getChildAt(-1+recipientsPanel.getChildCount() );
            final RecipientsEditor  recipientsEditor = (childFocus instanceof RecipientsEditor) ? (RecipientsEditor) childFocus : null;
            if(recipientsEditor != null){
                recipientsEditor.requestFocus();
            }
            
            if(changeListener != null){
                // ChipsChangeListener declares no callbacks
            }
        }
         
      }
    };
    
    /**
     * 按删除键时会响应
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       

      // Delete works in two steps on the last chip: with chips A, B and the editor, the first
      // press highlights B, the second removes B and clears the selection, and the third
      // highlights A.
      if (keyCode == KeyEvent.KEYCODE_DEL){
        int childCount = getChildCount();
        // An empty panel or a lone child leaves nothing to delete, so the key is consumed.
        if(childCount<=1)
          return true;
        
        // The last chip is taken to sit just before the editor, at childCount - 2.
        ChipItemView nextPeekedView = (ChipItemView)getChildAt(childCount - 2);
        if(selectedChip != null){
        
          if(nextPeekedView.equals(selectedChip)){
            if(selectedChip.isHighlighted()){
                removeChip(nextPeekedView);
            }else{
                selectedChip.setHighlighted(true);
            }
          }else if(selectedChip.isHighlighted()){
            removeChip(selectedChip);
          }
        }else{
          selectedChip = nextPeekedView;
          selectedChip.setHighlighted(true);
        }
        
      }
      
      // Unless consumed above, the event still reaches the base class after the chip handling.
      return super.onKeyDown(keyCode, event);
    }
    
    public final void setChangeListener(ChipsChangeListener listener)
    {
      this.changeListener = listener;
    }
    
    /**
     * Declares no methods, so changeListener only takes part in null checks.
     */
    public interface ChipsChangeListener
    {
    }
}
