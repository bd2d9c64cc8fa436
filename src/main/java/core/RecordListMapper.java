/*
 * Turns records into the adapter rows of the recordings list, with the keys id, name and info,
 * keeping the input order.
 */
package core;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import data.RecordInfo;
import util.TimeFormatter;

/** The rows the recordings list shows: id, name, and duration with date. */
public class RecordListMapper {
    public static List<Map<String, Object>> map(List<RecordInfo> records) {
        // A new formatter is made on each call, so no formatter instance is shared between calls.
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (RecordInfo record : records) {
            Map<String, Object> row = new HashMap<>();
            row.put("id", record.getId());
            row.put("name", record.getTitle());
            // Duration goes from milliseconds to seconds (65000 gives 65) for TimeFormatter, then
            // three spaces, then the date in the default time zone.
            row.put("info", TimeFormatter.format(record.getDuration() / 1000L) + "   "
                    + date.format(new Date(record.getDate())));
            rows.add(row);
        }
        return rows;
    }
}
