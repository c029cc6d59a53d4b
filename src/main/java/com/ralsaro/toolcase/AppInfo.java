package com.ralsaro.toolcase;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.Comparator;

/**
 * Class to store information about an Android app
 */
public class AppInfo {

    // Name of the application
    String name;

    // Package name of the application
    String packageName;

    // The package stats
    PackageStats stats;

    // The icon of the application
    Drawable icon;

    // Resource id of the icon of the application
    int iconId;

    // ApplicationInfo object of the application
    ApplicationInfo appInfo;

    // Flag indicating whether the item is "marked for deletion"
    boolean marked = false;

    // Flag indicating whether the item is selected in the list (not same as "marked")
    boolean selected = false;

    // Install time of the app
    long installTime;

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the packageName
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * @return the application size: application code + external code
     */
    public long getAppSize() {
        // stats must be set before any size getter or size sort is used. Example: 10 MB code plus
        // 2 MB external code gives 12 MB.
        return stats.codeSize + stats.externalCodeSize;
    }

    /**
     * @return the dataSize (application data + external data)
     */
    public long getDataSize() {
        return stats.dataSize + stats.externalDataSize;
    }

    /**
     * @return the totalSize
     */
    public long getTotalSize() {
        return getAppSize() + getDataSize();
    }

    /**
     * @return the marked
     */
    public boolean isMarked() {
        return marked;
    }

    /**
     * @return true if the application is enabled
     */
    public boolean isEnabled() {
        return appInfo.enabled;
    }

    /**
     * @return the selected
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * @return true if it is a system app
     */
    public boolean isSystemApp() {
        // Masks a single bit, so the other flags in appInfo.flags do not affect the result.
        return ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM);
    }

    /**
     * @return true if the app is an updated system app
     */
    public boolean isUpdatedSystemApp() {
        return ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
    }

    /**
     * @param selected the selected to set
     */
    public void setSelected(boolean selected) {
        Log.d("AppInfo", name + ": " + selected);
        this.selected = selected;
    }

    /**
     * @param marked the marked to set
     */
    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    /**
     * The constructor. Name and packages must not be null.
     * @param name name of the application
     * @param packageName package name of the application
     * @param iconId resource id of the icon of the application
     * @param appInfo ApplicationInfo object of the application
     */
    AppInfo(String name, String packageName, int iconId, ApplicationInfo appInfo) {
        this.name = name;
        this.packageName = packageName;
        this.iconId = iconId;
        this.appInfo = appInfo;
    }

    /**
     * Sort order options for Application sorting
     */
    public enum SortOrder {
        NAME_ASCENDING, NAME_DESCENDING,
        PACKAGE_ASCENDING, PACKAGE_DESCENDING,
        APPSIZE_ASCENDING, APPSIZE_DESCENDING,
        DATASIZE_ASCENDING, DATASIZE_DESCENDING,
        TOTALSIZE_ASCENDING, TOTALSIZE_DESCENDING,
        DATE_ASCENDING, DATE_DESCENDING,
    };

    /**
     * AppComparator class to perform sorting of app list
     */
    private static class AppComparator implements Comparator<AppInfo> {

        // The sortOrders to perform
        private SortOrder[] sortOrders;

        @Override
        public int compare(AppInfo rhs, AppInfo lhs) {
            // Orders are tried in array sequence. Name and package orders fall through to the next
            // order on a tie. Size and date orders return at once, even on a tie, so any orders
            // after them are never reached. With no orders, every pair compares equal.
            for (SortOrder sortOrder : sortOrders) {
                switch (sortOrder) {
                    case NAME_ASCENDING:
                        // Upper-casing in the default locale makes the order case-insensitive.
                        // name must not be null.
                        int nameDiff1 = rhs.name.toUpperCase().compareTo(lhs.name.toUpperCase());
                        if (nameDiff1 != 0) {
                            return nameDiff1;
                        }
                        break;
                    case NAME_DESCENDING:
                        int nameDiff2 = lhs.name.toUpperCase().compareTo(rhs.name.toUpperCase());
                        if (nameDiff2 != 0) {
                            return nameDiff2;
                        }
                        break;
                    case PACKAGE_ASCENDING:
                        int packageDiff1 = rhs.packageName.compareTo(lhs.packageName);
                        if (packageDiff1 != 0) {
                            return packageDiff1;
                        }
                        break;
                    case PACKAGE_DESCENDING:
                        int packageDiff2 = lhs.packageName.compareTo(rhs.packageName);
                        if (packageDiff2 != 0) {
                            return packageDiff2;
                        }
                        break;
                    case APPSIZE_ASCENDING:
                        return compareLongs(rhs.getAppSize(), lhs.getAppSize());
                    case APPSIZE_DESCENDING:
                        return compareLongs(lhs.getAppSize(), rhs.getAppSize());
                    case DATASIZE_ASCENDING:
                        return compareLongs(rhs.getDataSize(), lhs.getDataSize());
                    case DATASIZE_DESCENDING:
                        return compareLongs(lhs.getDataSize(), rhs.getDataSize());
                    case TOTALSIZE_ASCENDING:
                        return compareLongs(rhs.getTotalSize(), lhs.getTotalSize());
                    case TOTALSIZE_DESCENDING:
                        return compareLongs(lhs.getTotalSize(), rhs.getTotalSize());
                    case DATE_ASCENDING:
                        return compareLongs(rhs.installTime, lhs.installTime);
                    case DATE_DESCENDING:
                        return compareLongs(lhs.installTime, rhs.installTime);

                }
            }
            return 0;
        }

        /**
         * @param sortOrders The sortOrders to set
         */
        private AppComparator(SortOrder[] sortOrders) {
            this.sortOrders = sortOrders;
        }

        /**
         * @param x First long
         * @param y Second long
         * @return 0 if x == y, positive value if x &gt; y, negative value if x &lt; y
         */
        public int compareLongs(long x, long y) {
            // Compares instead of subtracting, because x - y cast to int can overflow. For
            // example, 3,000,000,000 - 0 would turn negative.
            if (x == y) {
                return 0;
            } else {
                return (x > y) ? 1 : -1;
            }
        }
    }

    /**
     * Return an app comparator with the sort orders describes by sortOrders
     *
     * @param sortOrders The sort orders of the comparator
     */
    public static Comparator<AppInfo> comparatorFor(SortOrder... sortOrders) {
        // The array is stored as given, so changing it later changes the comparator's order.
        return new AppComparator(sortOrders);
    }

}
