/*
 * Keeps show and click counters per ad in one lazily created instance, stored through SPTools
 * under "ad_report". The first read or addition loads the stored map once, and later calls work
 * from memory. Each addition merges its counts into the entry for the ad's id and writes the whole
 * map back. Clearing empties the map and writes it back as well.
 */
package com.smart.community.data;

import android.util.Log;

import com.smart.community.entity.AdReport;
import com.smart.community.entity.AdReports;
import com.smart.community.tools.SPTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdData {

    private static final String TAG = "AdData";
    private AdReports adReports;
    /**
     * Set after the first load attempt so that a missing stored object is not read again; the
     * empty map created in its place is used from then on.
     */
    private boolean hasRead = false;

    private static class AdDataHolder {
        private static final AdData INSTANCE = new AdData();
    }

    public static AdData getInstance() {
        return AdData.AdDataHolder.INSTANCE;
    }

    public List<AdReport> getAdReportList() {
        if (adReports == null && !hasRead) {
            adReports = (AdReports) SPTools.readObject("ad_report");
            hasRead = true;
        }
        if (adReports == null) {
            adReports = new AdReports();
        }
        // Builds a new list of the map's values, so callers can change the list without touching
        // the stored map.
        List<AdReport> reports = new ArrayList<>();
        for(Map.Entry<String, AdReport> entry : adReports.reportHashMap.entrySet()) {
            reports.add(entry.getValue());
        }
        return reports;
    }

    public void addAdReport(AdReport report) {

        Log.i(TAG, "addAdReport : id " + report.id + "; clickTimes" + report.clickTimes + "; showTimes" + report.showTimes);
        if (adReports == null && !hasRead) {
            adReports = (AdReports) SPTools.readObject("ad_report");
            hasRead = true;
        }
        if (adReports == null) {
            adReports = new AdReports();
        }
        // Keys are the id as a string, so reports with id 7 merge into entry "7": adding showTimes
        // 2 and then 3 leaves showTimes 5. On first sight the passed object itself is stored, so
        // later merges change its counters.
        AdReport old = adReports.reportHashMap.get("" + report.id);
        if (old == null) {
            old = report;
        } else {
            old.showTimes += report.showTimes;
            old.clickTimes += report.clickTimes;
        }
        adReports.reportHashMap.put( "" + report.id, old);
        SPTools.writeObject("ad_report", adReports);
    }

    /**
     * Writes an empty map without loading the stored one first, so the stored counts are replaced
     * either way.
     */
    public void clearAdReports() {
        if (adReports == null) {
            adReports = new AdReports();
        }
        adReports.reportHashMap.clear();
        SPTools.writeObject("ad_report", adReports);

    }
}
