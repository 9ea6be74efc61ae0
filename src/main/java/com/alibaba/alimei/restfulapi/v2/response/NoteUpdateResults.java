/*
 * Groups the NoteUpdateResult entries of a batch note update; toString embeds the list's string
 * form, so for standard lists each entry prints through NoteUpdateResult.toString.
 */
package com.alibaba.alimei.restfulapi.v2.response;

import java.util.List;

public class NoteUpdateResults {

    private List<NoteUpdateResult> items;

    public List<NoteUpdateResult> getItems() {
        return items;
    }

    public void setItems(List<NoteUpdateResult> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return "NoteUpdateResults [items=" + items + "]";
    }
    
}
