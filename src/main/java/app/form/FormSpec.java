/*
 * Describes one editable form: its title, its FormData and optional texts, plus pluggable
 * strategies for formatting, saving and change notification. persist and getFormattedValue hand
 * the shared FormData to the persister or formatter when one is set. Without one, persist does
 * nothing and getFormattedValue returns null. Equality and hashing cover all nine fields, so two
 * specs match only when every field matches.
 */
package app.form;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import feedback.Message2;

public final class FormSpec {
    private final String title;
    /**
     * The same object is handed to the persister and formatter on each call.
     */
    private final FormData data;
    private final int id;
    private final String hint;
    private final String description;
    private final String tag;
    private final ValueFormatter formatter;
    private final FormPersister persister;
    private final ValueChangeListener listener;

    /**
     * Notified with the whole FormData. This class only stores and returns the listener and never
     * calls it.
     */
    public interface ValueChangeListener {
        public void onChange(FormData formData);
    }

    public interface ValueFormatter {
        public String format(FormData formData);
    }

    public interface SubmitListener {
        public void onSubmit(FormSpec formSpec);
    }

    public interface FormPersister {

        /**
         * EmailFormPersister reports true with a null message on success, and false with a failure
         * message otherwise.
         */
        public interface PersistCallback {
            public void onComplete(boolean z, Message2 message2);
        }

        public void persist(FormData formData, PersistCallback callback);
    }

    public FormSpec(String title, FormData formData, int id, String hint, String description, String tag, ValueFormatter formatter, FormPersister persister, ValueChangeListener listener) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(formData, "data");
        this.title = title;
        this.data = formData;
        this.id = id;
        this.hint = hint;
        this.description = description;
        this.tag = tag;
        this.formatter = formatter;
        this.persister = persister;
        this.listener = listener;
    }

    public final FormData getData() {
        return data;
    }

    public final String getDescription() {
        return description;
    }

    public final String getHint() {
        return hint;
    }

    public final int getId() {
        return id;
    }

    public final ValueChangeListener getListener() {
        return listener;
    }

    public final String getTag() {
        return tag;
    }

    public final String getTitle() {
        return title;
    }

    /**
     * With no persister the callback is never called, so a caller waiting on it gets no reply.
     */
    public final void persist(FormPersister.PersistCallback persistCallback) {
        FormPersister formPersister = persister;
        if (formPersister != null) {
            formPersister.persist(data, persistCallback);
        }
    }

    /**
     * Returns null when no formatter was given, which callers must handle.
     */
    public final String getFormattedValue() {
        ValueFormatter valueFormatter = formatter;
        if (valueFormatter != null) {
            return valueFormatter.format(data);
        }
        return null;
    }

    /**
     * Gives only the title, so two specs with the same title print alike.
     */
    @Override
    public String toString() {
        return title;
    }

    // Default-arguments constructor: each set bit in mask selects the default for that parameter
    public FormSpec(String title, FormData formData, int id, String hint, String description, String tag, ValueFormatter formatter, FormPersister persister, ValueChangeListener listener, int mask, DefaultConstructorMarker marker) {
        // Bits 1 and 2 (title and data) have no default; id defaults to -1 and the rest to null.
        // Example: mask 0x1FC (bits 4 through 0x100) keeps only title and data from the arguments.
        this(title, formData, (mask & 4) != 0 ? -1 : id, (mask & 8) != 0 ? null : hint,
                (mask & 0x10) != 0 ? null : description, (mask & 0x20) != 0 ? null : tag,
                (mask & 0x40) != 0 ? null : formatter, (mask & 0x80) != 0 ? null : persister,
                (mask & 0x100) != 0 ? null : listener);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FormSpec)) {
            return false;
        }
        FormSpec that = (FormSpec) obj;
        if (!Intrinsics.areEqual(this.title, that.title)) {
            return false;
        }
        // FormData does not override equals, so this check needs the same FormData instance.
        if (!Intrinsics.areEqual(this.data, that.data)) {
            return false;
        }
        if (this.id != that.id) {
            return false;
        }
        if (!Intrinsics.areEqual(this.hint, that.hint)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.description, that.description)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.tag, that.tag)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.formatter, that.formatter)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.persister, that.persister)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.listener, that.listener)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the standard 31-based polynomial over the fields in equals order. Title and data
        // are non-null because of the constructor checks, and each null optional field adds 0.
        int hash1 = ((((this.title.hashCode() * 31) + this.data.hashCode()) * 31) + Integer.hashCode(this.id)) * 31;
        String hintValue = this.hint;
        int hash2 = (hash1 + (hintValue == null ? 0 : hintValue.hashCode())) * 31;
        String descriptionValue = this.description;
        int hash3 = (hash2 + (descriptionValue == null ? 0 : descriptionValue.hashCode())) * 31;
        String tagValue = this.tag;
        int hash4 = (hash3 + (tagValue == null ? 0 : tagValue.hashCode())) * 31;
        ValueFormatter valueFormatter = this.formatter;
        int hash5 = (hash4 + (valueFormatter == null ? 0 : valueFormatter.hashCode())) * 31;
        FormPersister formPersister = this.persister;
        int hash6 = (hash5 + (formPersister == null ? 0 : formPersister.hashCode())) * 31;
        ValueChangeListener valueChangeListener = this.listener;
        return hash6 + (valueChangeListener != null ? valueChangeListener.hashCode() : 0);
    }
}
