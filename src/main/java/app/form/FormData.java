/*
 * Holds a form's fields in insertion order with unique ids, plus an optional selected field that
 * must belong to the form. Lookups scan the list by id, and both adding and selecting rely on that
 * lookup.
 */
package app.form;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FormData {
    private final String name;
    private final List<FormField> fields;
    /**
     * This is the same list object as fields, so what getFields returns reflects later additions
     * rather than a snapshot.
     */
    private final List<FormField> fieldsView;
    private FormField selectedField;

    public FormData() {
        this.name = "FormData";
        ArrayList<FormField> arrayList = new ArrayList<>();
        this.fields = arrayList;
        this.fieldsView = arrayList;
    }

    /**
     * Adds in order and stops at the first duplicate id. For ids 1, 2, 1, fields 1 and 2 stay
     * added before the exception.
     */
    public final void addAll(ArrayList<FormField> values) {
        Intrinsics.checkNotNullParameter(values, "values");
        Iterator<FormField> iterator = values.iterator();
        while (iterator.hasNext()) {
            addField(iterator.next());
        }
    }

    public final void addField(FormField value) {
        Intrinsics.checkNotNullParameter(value, "value");
        if (!(findFieldById(value.getId()) == null)) {
            throw new IllegalArgumentException("Field IDs must be unique (" + value + ".id)".toString());
        }
        fields.add(value);
    }

    /**
     * Returns the first field with a matching id, or null when none matches. The cost grows
     * linearly with the number of fields.
     */
    public final FormField findFieldById(int id) {
        Iterator<FormField> iterator = fieldsView.iterator();
        while (iterator.hasNext()) {
            FormField formField = iterator.next();
            if (formField.getId() == id) {
                return formField;
            }
        }
        return null;
    }

    public final FormField getSelectedField() {
        return selectedField;
    }

    public final List<FormField> getFields() {
        return fieldsView;
    }

    /**
     * Null clears the selection. A non-null field is accepted when any field with the same id is
     * present, even if it is a different object.
     */
    public final void setSelectedField(FormField field) {
        boolean z;
        if (field != null) {
            if (findFieldById(field.getId()) != null) {
                z = true;
            } else {
                z = false;
            }
        } else {
            z = true;
        }
        if (z) {
            this.selectedField = field;
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("No field with id ");
        sb.append(field != null ? Integer.valueOf(field.getId()) : null);
        sb.append(" found in form");
        throw new IllegalArgumentException(sb.toString().toString());
    }
}
