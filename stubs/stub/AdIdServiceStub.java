/*
 * A stand-in for Google Play services' advertising id service, for runs and tests under
 * Robolectric, where no Play services exist. As a Robolectric shadow of GoogleApiAvailabilityLight
 * it reports Play services as available; install() puts the store's package in the package
 * manager and binds the advertising id service's intent to a binder that answers the given id
 * (call 1) and "limit ad tracking: off" (call 2).
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Parcel;

import com.google.android.gms.common.GoogleApiAvailabilityLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleApiAvailabilityLight.class)
public class AdIdServiceStub {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return 0;
    }

    public static void install(Application application, final String advertisingId) {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(application.getPackageManager()).installPackage(store);
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                reply.writeNoException();
                if (code == 1) {
                    reply.writeString(advertisingId);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), service);
    }
}
