// Stand-in for Google Play services on this machine (a host service): a Robolectric shadow that
// reports Play services as present, so screens that check for them (MainTabsActivity) go on.
// Use with @Config(shadows = ShadowPlayServicesUtil.class).
package standin;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GooglePlayServicesUtilLight.class)
public class ShadowPlayServicesUtil {
    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        // This always answers SUCCESS and ignores both arguments, whereas the real call checks the
        // installed Play services package and its version.
        return ConnectionResult.SUCCESS;
    }
}
