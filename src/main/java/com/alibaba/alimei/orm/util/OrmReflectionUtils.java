/*
 * collect walks a class and its superclasses, root first, and pairs each non-static field carrying
 * the wanted annotation with that annotation. Both public methods sort that list the same way and
 * differ only in the annotation they read. ModelConvertor uses the view-column form to lay out a
 * view's columns.
 */
package com.alibaba.alimei.orm.util;

import android.util.Pair;

import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.alimei.orm.annotation.View;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Finds the annotated column fields of a model class and its superclasses, sorted by columnOrder
 * (declaration order breaks ties).
 */
public final class OrmReflectionUtils {

    private OrmReflectionUtils() {
    }

    /**
     * Unchecked because a generic Pair array cannot be created directly, so a raw array is filled
     * from the typed list.
     */
    @SuppressWarnings("unchecked")
    public static Pair<Field, Table.Column>[] getOrderDeclareColumnFields(Class<?> type) {
        List<Pair<Field, Table.Column>> fields = collect(type, Table.Column.class);
        // The sort is stable, so fields with equal columnOrder keep their collected order:
        // superclass fields before subclass fields, then as getDeclaredFields listed them.
        Collections.sort(fields, new Comparator<Pair<Field, Table.Column>>() {
            @Override
            public int compare(Pair<Field, Table.Column> a, Pair<Field, Table.Column> b) {
                return Integer.compare(a.second.columnOrder(), b.second.columnOrder());
            }
        });
        return fields.toArray(new Pair[fields.size()]);
    }

    @SuppressWarnings("unchecked")
    public static Pair<Field, View.ViewColumn>[] getOrderDeclareViewColumnFields(Class<?> type) {
        List<Pair<Field, View.ViewColumn>> fields = collect(type, View.ViewColumn.class);
        Collections.sort(fields, new Comparator<Pair<Field, View.ViewColumn>>() {
            @Override
            public int compare(Pair<Field, View.ViewColumn> a, Pair<Field, View.ViewColumn> b) {
                return Integer.compare(a.second.columnOrder(), b.second.columnOrder());
            }
        });
        return fields.toArray(new Pair[fields.size()]);
    }

    static <A extends Annotation> List<Pair<Field, A>> collect(Class<?> type, Class<A> annotationClass) {
        List<Class<?>> hierarchy = new ArrayList<Class<?>>();
        // Each class is inserted at the front, so the list runs from the topmost class below
        // Object down to type; for B extends A it becomes A, B.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            hierarchy.add(0, c);
        }
        List<Pair<Field, A>> fields = new ArrayList<Pair<Field, A>>();
        for (Class<?> c : hierarchy) {
            for (Field field : c.getDeclaredFields()) {
                A annotation = field.getAnnotation(annotationClass);
                // Static fields are skipped even when annotated, so they never become columns.
                if (annotation != null && !Modifier.isStatic(field.getModifiers())) {
                    fields.add(new Pair<Field, A>(field, annotation));
                }
            }
        }
        return fields;
    }
}
