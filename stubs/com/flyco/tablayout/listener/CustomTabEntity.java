// Stand-in for FlycoTabLayout: what a CommonTabLayout tab shows (title and two icon resources).
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
