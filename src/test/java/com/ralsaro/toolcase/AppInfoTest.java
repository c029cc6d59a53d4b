/*
 * Checks the comparators that AppInfo.comparatorFor builds from one or more sort orders. Name
 * orders ignore case and pass ties to the next order given. Size orders, in the cases shown,
 * settle ties themselves and leave tied apps in input order.
 */
package com.ralsaro.toolcase;

import static org.junit.Assert.assertEquals;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {

    static AppInfo app(String name, String packageName, long codeSize, long dataSize) {
        AppInfo app = new AppInfo(name, packageName, 0, new ApplicationInfo());
        app.stats = new PackageStats(packageName);
        app.stats.codeSize = codeSize;
        app.stats.dataSize = dataSize;
        return app;
    }

    static List<String> packages(List<AppInfo> apps, AppInfo.SortOrder... orders) {
        // Sorts a copy, so the caller's list and the later getTotalSize check keep the input
        // order.
        List<AppInfo> sorted = new ArrayList<>(apps);
        sorted.sort(AppInfo.comparatorFor(orders));
        List<String> packages = new ArrayList<>();
        for (AppInfo app : sorted) {
            packages.add(app.getPackageName());
        }
        return packages;
    }

    @Test
    public void namesCompareIgnoringCaseAndTiesFallThroughToTheNextOrder() {
        List<AppInfo> apps = Arrays.asList(app("mail", "b.mail", 1, 0), app("Mail", "a.mail", 1, 0), app("Calendar", "c.cal", 1, 0));
        // "mail" and "Mail" are equal ignoring case, so PACKAGE_DESCENDING breaks the tie: b.mail
        // before a.mail. Calendar sorts first by name.
        assertEquals(List.of("c.cal", "b.mail", "a.mail"),
                packages(apps, AppInfo.SortOrder.NAME_ASCENDING, AppInfo.SortOrder.PACKAGE_DESCENDING));
        assertEquals(List.of("b.mail", "a.mail", "c.cal"),
                packages(apps, AppInfo.SortOrder.NAME_DESCENDING, AppInfo.SortOrder.PACKAGE_DESCENDING));
    }

    @Test
    public void sizeOrdersCompareWithoutOverflowAndDecideAlone() {
        // 3,000,000,000 is beyond int range, so a comparison that subtracted sizes as int would
        // misorder the huge app.
        List<AppInfo> apps = Arrays.asList(app("A", "huge", 3_000_000_000L, 0), app("B", "small", 10, 5), app("C", "tie", 10, 5));
        assertEquals(List.of("small", "tie", "huge"), packages(apps, AppInfo.SortOrder.APPSIZE_ASCENDING));
        // If PACKAGE_DESCENDING were consulted, "tie" would come before "small". The stable sort
        // keeps small before tie, because the equal totals of 15 are not passed on to the package
        // order.
        assertEquals(List.of("huge", "small", "tie"), packages(apps, AppInfo.SortOrder.TOTALSIZE_DESCENDING, AppInfo.SortOrder.PACKAGE_DESCENDING));
        // The total is code plus data: 3,000,000,000 + 0.
        assertEquals(3_000_000_000L, apps.get(0).getTotalSize());
    }
}
