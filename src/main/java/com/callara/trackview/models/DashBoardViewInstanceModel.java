/*
 * Public-field dashboard state: current device, date strings, and breadcrumb and hybrid-map flags
 * that start false.
 */
package com.callara.trackview.models;

public class DashBoardViewInstanceModel {

    public ItemListModel currentDevice;
    public String endDate;
    public String startDate;
    public boolean isBreadcrumbEnabled = false;
    public boolean isMapHybrid = false;
}
