/*
 * Orders door-open day records newest first by parsing each record's time as a yyyy-MM-dd date and
 * comparing the millisecond values. Records whose time fails to parse compare as equal.
 */
package com.smart.community.ui.adapter.comparator;

import com.smart.community.ui.entity.DoorOpenRecordDay;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class DayComparator implements Comparator<DoorOpenRecordDay> {

    @Override
    public int compare(DoorOpenRecordDay r1, DoorOpenRecordDay r2) {
        if (r1 == null && r2 == null) {
            return 0;
        } else if (r1 != null && r2 != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // diff stays 0 if either parse throws, so an unparsable time sorts as equal to
            // anything.
            long diff = 0;
            try {
                Date d1 = dateFormat.parse(r1.time);
                Date d2 = dateFormat.parse(r2.time);
                diff = d1.getTime() - d2.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A later day gives a positive diff and returns -1, which places it ahead of earlier
            // days.
            if (diff > 0) {
                return -1;
            } else if (diff < 0) {
                return 1;
            }
            return 0;
        } else {
            return 1;
        }
    }
}
