/*
 * Input filter that drops each character its subclass rejects, keeps the rest in order, and
 * carries spans over when the source is styled.
 */
package app.permission;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import kotlin.jvm.internal.Intrinsics;

public abstract class CharFilter implements InputFilter {

    public abstract boolean isAllowedChar(char c);

    @Override
    public CharSequence filter(CharSequence sourceText, int start, int end, Spanned destText, int dstart, int dend) {
        Intrinsics.checkNotNullParameter(sourceText, "source");
        Intrinsics.checkNotNullParameter(destText, "dest");
        // For example, source "a1b" with digits rejected builds "ab" and sets keep to false.
        StringBuilder out = new StringBuilder(end - start);
        CharSequence it = out;
        boolean keep = true;
        for (int i = start; i < end; i++) {
            char c = sourceText.charAt(i);
            if (isAllowedChar(c)) out.append(c);
            else keep = false;
        }
        if (keep) {
            // every char is allowed: null accepts the input unchanged
            it = null;
        } else {
            CharSequence sap = it;
            if ((sourceText instanceof Spanned)) {
                SpannableString sap2 = new SpannableString(sap);
                // The copied source range runs from start to the filtered length and is placed at
                // offset 0 in the new string.
                TextUtils.copySpansFrom((Spanned) sourceText, start, out.length(), null, sap2, 0);
                it = sap2;
            }
        }
        return it;
    }

}
