package com.alibaba.alimei.restfulapi.v2.response;

import com.alibaba.alimei.restfulapi.v2.data.Todo;

import java.util.List;

public class SyncTodoResult extends V2SyncResult<Todo> {

    private List<Todo> items;
    
    private Todo oldTodo;

    @Override
    public List<Todo> getItems() {
        return items;
    }

    @Override
    public void setItems(List<Todo> items) {
        this.items = items;
    }

    public Todo getOldTodo() {
        return oldTodo;
    }

    public void setOldTodo(Todo oldTodo) {
        this.oldTodo = oldTodo;
    }

    @Override
    public String toString() {
        // Prints only oldTodo and items; the inherited sync key, paging and success fields do not
        // appear in the output.
        return "SyncTodoResult [oldTodo=" + oldTodo + ", items=" + items + "]";
    }

}
