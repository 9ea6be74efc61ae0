/*
 * Shows recipients as ChipItemView chips in a FlowLayout and keeps their ContactChip entries in a
 * RecipientList, with each chip tagged with its entry. Spacing is read once from dimension
 * resources and applied to every chip as half-size margins. A chip is inserted ahead of a trailing
 * RecipientsEditor if one is the last child. A click or Delete press first highlights a chip, held
 * in selectedChip, and a second one on the highlighted chip removes its view and entry through
 * removeChip.
 */
package com.alibaba.cloudmail.chips;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.view.FlowLayout;

public class RecipientsReadMailPanel extends FlowLayout {
   
    private RecipientList recipients = new RecipientList();
    private ChipsChangeListener changeListener;
    

    private ChipItemView selectedChip;
 
    private OnClickListener chipClickListener;
    
    /**
     * These stay 0 when the resource value is not positive, which gives chips zero margins.
     */
    private int horizontalSpace = 0;
    private int verticalSpace = 0;
    
    public RecipientsReadMailPanel(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        
        initSpacing();
    }
    
    public RecipientsReadMailPanel(Context context, AttributeSet attributeset,int index){
        super(context, attributeset,index);
        
        initSpacing();
    }
    
    /**
     * The locals shadow the fields; each field is set only when its value is positive and the
     * field is still 0, and otherwise a message is logged and the field is left as it is.
     */
    private void initSpacing(){
        int horizontalSpace = (int)getResources().getDimension(R.dimen.recipient_horizontal_space);
        int verticalSpace = (int)getResources().getDimension(R.dimen.recipient_vertical_space);
        
        if (horizontalSpace <= 0)
            Log.i("FlowLayout", "Horizontal space value to set should > 0 !");
          else if (this.horizontalSpace != 0)
            Log.i("FlowLayout", "Horizontal space has been set already !");
          else
            this.horizontalSpace = horizontalSpace;
        
        if (verticalSpace <= 0)
            Log.i("FlowLayout", "Vertical space value to set should > 0 !");
          else if (this.verticalSpace != 0)
            Log.i("FlowLayout", "Vertical space has been set already !");
          else
            this.verticalSpace = verticalSpace;
    }
    
    /**
     * Only affects chips added afterwards, which then use touch mode 1.
     */
    public final void setChipClickListener(View.OnClickListener onClickListener)
    {
        this.chipClickListener = onClickListener;
    }
    
    /**
     * Replaces both listeners used for new chips; the layout itself gets no click listener from
     * this call.
     */
    @Override
    public void setOnClickListener(View.OnClickListener onClickListener)
    {
        this.chipClickListener = onClickListener;
        this.defaultClickListener = onClickListener;
    }
        
    /**
     * Deletes the list entry found through the view's tag, removes the view and clears the
     * selection; with a null or untagged view, only the editor hint is reset.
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
     * True exactly when at least one recipient is present.
     */
    public final boolean isRtlSupported()
    {
      if (this.recipients.size() > 0)
        return true;
      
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
        // A duplicate address, matched exactly with equals, is ignored with no log and no view
        // change.
        for(int index = 0;index<this.recipients.size();){
            
            s0 = this.recipients.get(index).getAddress();
            if(s.equals(s0)){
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
        
        // The tag lets removeChip find this chip's list entry.
        itemView.setTag(chip);
        if(chipClickListener != null){
            itemView.setOnClickListener(this.chipClickListener);
            itemView.setTouchMode(1);
        }else{
            itemView.setOnClickListener(this.defaultClickListener);
            itemView.setTouchMode(0);
        }
        
        this.recipients.add(chip);
        
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Half the gap goes on each side: with horizontalSpace 10, each chip gets 5 left and 5
        // right, so adjacent chips sit 10 apart; an odd value loses one pixel to integer division.
        params.setMargins(horizontalSpace/2, verticalSpace/2,
                horizontalSpace/2, verticalSpace/2);
        itemView.setLayoutParams(params);
        
        int i;
        // A trailing editor keeps the last place, so two chips plus the editor give index 2;
        // otherwise the chip is appended.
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
        
        addView(itemView,i);
        this.requestLayout();
        updateEditorHint();
        
        if(changeListener != null){
            // ChipsChangeListener declares no callbacks
        }
        
       
    }
    
   
    
    /**
     * Runs after every add and remove; on an empty panel getChildAt returns null and nothing
     * happens.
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
     * 获取当前的recipients
     */
    public final RecipientList getRecipients(){
        if(recipients == null){
            recipients = new RecipientList();
        }
        return this.recipients;
            
    }
    
    /**
     * Default chip click behaviour, used when no chipClickListener was set: a first click selects
     * and highlights a chip, and a click on the highlighted chip removes it.
     */
    private OnClickListener defaultClickListener = new View.OnClickListener()
    {
      public final void onClick(View view){
          
        RecipientsReadMailPanel recipientsPanel = RecipientsReadMailPanel.this;
        // Clicks are ignored while isExpanded() is true.
        if(recipientsPanel.isExpanded()){
            return;
        }
        
        int childCount = recipientsPanel.getChildCount();
        final  View editor = recipientsPanel.getChildAt(childCount - 1);
        
        // Every child but the last, which is treated as the editor, is searched; if the clicked
        // view is not among them, the index falls back to 0.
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
                 
                 // Focus goes to that following child before the chip is removed; if it is the
                 // editor, the panel requests focus as well.
                 recipientsPanel.requestChildFocus(childView, childView);
                 recipientsPanel.removeChip(chip);
                 if(childView.equals(editor)){
                     recipientsPanel.requestFocus();
                 }
                 return;
            }
            // Any earlier selection is unhighlighted, so only the clicked chip is highlighted by
            // selection.
            if(selectedChip != null){
                 selectedChip.setHighlighted(false);
            }
            selectedChip = chip;
            selectedChip.setHighlighted(true);
            recipientsPanel.requestChildFocus(chip, chip);
            // Hands focus on to the editor when it is the last child.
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
       

      // Delete works in two steps on the last chip: with chips A, B and the editor, successive
      // presses highlight B, remove B, then highlight A.
      if (keyCode == KeyEvent.KEYCODE_DEL){
        int childCount = getChildCount();
        // With at most one child there is nothing to delete, so the key is consumed.
        if(childCount<=1)
          return true;
        
        // The child before the last one is taken to be a chip.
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
      
      // The event still reaches the base class unless it was consumed above.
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
