package com.alibaba.alimei.restfulapi.v2.response;

import com.alibaba.alimei.restfulapi.v2.data.Todo;

import java.util.List;

public class TodoUpdateResults {

    private List<TodoUpdateResult> items;
    
    private Todo oldTodo;

    public List<TodoUpdateResult> getItems() {
        return items;
    }

    public void setItems(List<TodoUpdateResult> items) {
        this.items = items;
    }

    public Todo getOldTodo() {
        return oldTodo;
    }

    public void setOldTodo(Todo oldTodo) {
        this.oldTodo = oldTodo;
    }

    /**
     * Prints oldTodo before items; each part uses its own toString and shows null when unset.
     */
    @Override
    public String toString() {
        return "TodoUpdateResults [oldTodo=" + oldTodo + ", items=" + items + "]";
    }

}
