/*
 * Holds stateless helpers for an online content service: building its OAuth login URL, reading a
 * known problem code out of an error reason and mapping it to a retry or try-later message, and
 * listing, sorting and splitting names. getFailureActionId calls isProblemRetryable, which calls
 * getProblemCode, so all three agree on which reasons count as retryable.
 */
package app.oce;

import android.net.Uri;

import com.cytevo.android.sauce.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import logging.Logger2;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;

public final class OceUtils {
    public static final OceUtils INSTANCE = new OceUtils();
    private static final String TAG = "OCEUtils";
    /**
     * Order matters: when a reason contains several keys, the one listed first is returned.
     */
    private static final List<String> KNOWN_PROBLEMS = CollectionsKt.listOf("VideoPlusDisabled", "OCEAccountAlreadyTaken", "TokenNotFound", "TokenExpired");
    /**
     * The subset of KNOWN_PROBLEMS that getFailureActionId maps to tap_to_retry.
     */
    private static final List<String> RETRYABLE_PROBLEMS = CollectionsKt.listOf("TokenNotFound", "TokenExpired");

    private OceUtils() {
    }

    public final Uri buildOceLoginUrl(Uri baseUrl, String jsCompletionMethodName) {
        Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");
        Intrinsics.checkNotNullParameter(jsCompletionMethodName, "jsCompletionMethodName");
        Logger2.i(TAG, " oceLoginUrl: baseUrl=" + baseUrl);
        // Keeps the scheme and authority of the base URL but replaces its path and query; the
        // method name goes into the query as given, without encoding.
        Uri build = baseUrl.buildUpon().encodedPath("documents/web").encodedQuery("IdcService=GET_OAUTH_TOKEN&functionName=" + jsCompletionMethodName + "&IsJson=0&scope=DOCS").build();
        Intrinsics.checkNotNullExpressionValue(build, "loginUrl");
        return build;
    }

    public static final int getFailureActionId(String reason) {
        Intrinsics.checkNotNullParameter(reason, "reason");
        Logger2.i(TAG, "suggestedFailureActionId: reason=" + reason);
        // Example: a reason containing TokenExpired gives tap_to_retry, while one containing
        // VideoPlusDisabled or no known key gives try_again_later.
        return isProblemRetryable(reason) ? R.string.tap_to_retry : R.string.try_again_later;
    }

    public static final String getProblemCode(String reason) {
        Intrinsics.checkNotNullParameter(reason, "reason");
        Logger2.i(TAG, "problemCode: reason=" + reason);
        String problemCode = null;
        for (String key : KNOWN_PROBLEMS) {
            // The \b anchors limit matches to whole words, so TokenExpiredNow does not count as
            // TokenExpired. The keys contain only letters, so they need no escaping.
            if (new Regex("\\b" + key + "\\b").containsMatchIn(reason)) {
                if (problemCode == null) {
                    problemCode = key;
                } else {
                    String str3 = TAG;
                    // Later matches are only logged; the first key found is kept.
                    Logger2.i(str3, "problemCode: reason contains multiple keys. First one wins (" + problemCode + ").");
                }
            }
        }
        // Null when no known key appears.
        return problemCode;
    }

    public final List<String> getNames(List<? extends NamedContainer> list) {
        List<String> arrayList;
        if (list != null) {
            arrayList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list, 10));
            Iterator<? extends NamedContainer> it = list.iterator();
            while (it.hasNext()) {
                arrayList.add(((NamedContainer) it.next()).getName());
            }
        } else {
            arrayList = null;
        }
        // A null list gives an empty list.
        return arrayList == null ? CollectionsKt.emptyList() : arrayList;
    }

    public static final boolean isProblemRetryable(String reason) {
        Intrinsics.checkNotNullParameter(reason, "reason");
        Logger2.i(TAG, "problemIsRetryable");
        String problemCode = getProblemCode(reason);
        // A null code is never in the list, so unknown reasons are not retryable.
        return CollectionsKt.contains(RETRYABLE_PROBLEMS, problemCode);
    }

    public final List<NamedContainer> sortContainers(List<? extends NamedContainer> containers) {
        Intrinsics.checkNotNullParameter(containers, "containers");
        // Sorts by name, ignoring case.
        final Comparator<String> comparator = StringsKt.getCASE_INSENSITIVE_ORDER(StringCompanionObject.INSTANCE);
        // Returns a new list; names that differ only in case keep their input order.
        return CollectionsKt.sortedWith(containers, (first, second) -> comparator.compare(first.getName(), second.getName()));
    }

    public final Pair<String, String> splitFullName(String fullName) {
        Intrinsics.checkNotNullParameter(fullName, "fullName");
        // Splits on single spaces, so a run of spaces yields empty parts; a limit of 0 means there
        // is no limit on the number of parts.
        List<String> parts = StringsKt.split(StringsKt.trim((CharSequence) fullName).toString(), new String[]{" "}, false, 0);
        if (parts.size() == 1) {
            // Example: "A" gives ("A", "").
            return new Pair<>(parts.get(0), "");
        }
        // All parts but the last form the first element, and a limit of -1 means nothing is
        // truncated. Example: "A B C" gives ("A B", "C").
        return new Pair<>(CollectionsKt.joinToString(CollectionsKt.take(parts, parts.size() - 1), " ", "", "", -1, "...", null), CollectionsKt.last(parts));
    }
}
