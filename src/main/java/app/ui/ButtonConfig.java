/*
 * Immutable pairing of a string resource id and a click listener, with value-based equals,
 * hashCode and toString.
 */
package app.ui;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class ButtonConfig {
    private final int textResource;
    private final View.OnClickListener onClickListener;

    public ButtonConfig(int textResource, View.OnClickListener onClickListener) {
        this.textResource = textResource;
        this.onClickListener = onClickListener;
    }

    public final int getTextResource() {
        return this.textResource;
    }

    public final View.OnClickListener getOnClickListener() {
        return this.onClickListener;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ButtonConfig)) {
            return false;
        }
        ButtonConfig other = (ButtonConfig) o;
        if (this.textResource != other.textResource) {
            return false;
        }
        // Listeners are compared with equals, which for a lambda or anonymous class means
        // identity, so two configs made with separately created listeners are unequal even if
        // those listeners behave the same.
        return Intrinsics.areEqual(this.onClickListener, other.onClickListener);
    }

    @Override
    public int hashCode() {
        // Combines both fields in the same way equals compares them; for example, textResource 5
        // with a null listener hashes to 155.
        int result = Integer.hashCode(this.textResource) * 31;
        return result + (this.onClickListener == null ? 0 : this.onClickListener.hashCode());
    }

    @Override
    public String toString() {
        return "ButtonConfig(textResource=" + this.textResource + ", onClickListener=" + this.onClickListener + ")";
    }

}
