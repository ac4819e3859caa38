// Stand-in for the device's side of the app under Robolectric (named in robolectric.properties):
// it registers the billing service stand-in for the Play billing intent, as Play would.
package ru.dalnoto.shapes.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

public class HostApplication extends Application {
    static final String BILLING_PACKAGE = "com.android.vending";

    @Override
    public void onCreate() {
        super.onCreate();
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage(BILLING_PACKAGE);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = BILLING_PACKAGE;
        info.serviceInfo.name = BillingServiceStandIn.class.getName();
        shadowOf(getPackageManager()).addResolveInfoForIntent(billing, info);
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName(BILLING_PACKAGE, info.serviceInfo.name), new BillingServiceStandIn());
    }
}
