/*
 * Combines several boolean LiveData sources into one that is true while at least one source holds
 * true. A single shared observer is attached to every source through a MediatorLiveData, and each
 * emission rescans all the sources.
 */
package app.permission;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import kotlin.jvm.internal.Intrinsics;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class AnyTrueLiveData {
    public static final AnyTrueLiveData INSTANCE = new AnyTrueLiveData();

    private AnyTrueLiveData() {
    }

    public final LiveData<Boolean> anyTrue(List<? extends LiveData<Boolean>> liveDataList) {
        Intrinsics.checkNotNullParameter(liveDataList, "inputs");
        MediatorLiveData result = new MediatorLiveData();
        Observer<Boolean> mSource = value -> updateAnyTrue(result, liveDataList, value);
        for (LiveData it : liveDataList) {
            result.addSource(it, mSource);
        }
        return result;
    }

    /**
     * Scans the sources in list order and stops at the first whose current value equals TRUE. Null
     * or false values count as not true, so an empty list or all-null sources yield false.
     */
    private static final void updateAnyTrue(MediatorLiveData result, List liveDataList, Boolean value) {
        Intrinsics.checkNotNullParameter(result, "$result");
        Intrinsics.checkNotNullParameter(liveDataList, "$inputs");
        Iterator iterator2 = liveDataList.iterator();
        while (iterator2.hasNext()) {
            LiveData it = (LiveData) iterator2.next();
            if (Intrinsics.areEqual(it.getValue(), Boolean.TRUE)) {
                result.setValue(true);
                return;
            }
        }
        result.setValue(false);
    }
}
