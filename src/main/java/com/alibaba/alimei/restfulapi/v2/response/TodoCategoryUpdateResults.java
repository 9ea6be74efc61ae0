package com.alibaba.alimei.restfulapi.v2.response;

import com.alibaba.alimei.restfulapi.v2.data.TodoCategory;

import java.util.List;

public class TodoCategoryUpdateResults {

    private List<TodoCategoryUpdateResult> items;
    
    private TodoCategory oldTodoCategory;

    public List<TodoCategoryUpdateResult> getItems() {
        return items;
    }

    public void setItems(List<TodoCategoryUpdateResult> items) {
        this.items = items;
    }

    public TodoCategory getOldTodoCategory() {
        return oldTodoCategory;
    }

    public void setOldTodoCategory(TodoCategory oldTodoCategory) {
        this.oldTodoCategory = oldTodoCategory;
    }

}
