// Stand-in for the bug-reporting SDK's class (Instabug, not served here): the device and app state sent with a
// report. Plain fields, filled by whoever collects the state.
package com.instabug.library.model;

import java.util.ArrayList;

public class State {
    public String appVersion, batteryState, carrier, currentView, screenDensity, device, userEmail, instabugLog, locale,
            networkLogs, screenOrientation, os, screenSize, sdkVersion, userAttributes, userData, wifiSSID;
    public int batteryLevel;
    public boolean deviceRooted, wifiEnabled;
    public long duration, reportedAt, usedMemory, totalMemory, usedStorage, totalStorage;
    public ArrayList<String> consoleLog = new ArrayList<>();
    public ArrayList<String> userSteps = new ArrayList<>();

    public String getAppVersion() { return appVersion; }
    public int getBatteryLevel() { return batteryLevel; }
    public String getBatteryState() { return batteryState; }
    public String getCarrier() { return carrier; }
    public ArrayList<String> getConsoleLog() { return consoleLog; }
    public String getCurrentView() { return currentView; }
    public String getScreenDensity() { return screenDensity; }
    public String getDevice() { return device; }
    public boolean isDeviceRooted() { return deviceRooted; }
    public long getDuration() { return duration; }
    public String getUserEmail() { return userEmail; }
    public String getInstabugLog() { return instabugLog; }
    public String getLocale() { return locale; }
    public long getUsedMemory() { return usedMemory; }
    public long getTotalMemory() { return totalMemory; }
    public String getNetworkLogs() { return networkLogs; }
    public String getScreenOrientation() { return screenOrientation; }
    public String getOS() { return os; }
    public long getReportedAt() { return reportedAt; }
    public String getScreenSize() { return screenSize; }
    public String getSdkVersion() { return sdkVersion; }
    public long getUsedStorage() { return usedStorage; }
    public long getTotalStorage() { return totalStorage; }
    public String getUserAttributes() { return userAttributes; }
    public String getUserData() { return userData; }
    public ArrayList<String> getUserSteps() { return userSteps; }
    public String getWifiSSID() { return wifiSSID; }
    public boolean isWifiEnable() { return wifiEnabled; }
}
