/*
 * Checks how SubformLinesAdapter orders and filters a title line plus four data lines under a JSON
 * sort on town, then quantity, both ascending. The test filters, sorts while filtered, and then
 * clears the filter. The filter works asynchronously, so each filter call is followed by waitFor
 * on the expected count. The final order read from mLines must hold every line.
 */
package com.drataro.pellefen.adapters;

import static org.junit.Assert.assertEquals;

import com.drataro.pellefen.StandIn;
import com.pellefen.models.RowSubform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SubformLinesAdapterTest {

    /**
     * All five cells take the same title flag; number and town each fill two cells, and the
     * assertion reads only cells 3 (town) and 4 (qty).
     */
    private static RowSubform[] line(boolean title, String number, String town, String quantity) {
        return new RowSubform[] {new RowSubform(title, "line", "#", number), new RowSubform(title, "summary", "text", town),
                new RowSubform(title, "index", "#", number), new RowSubform(title, "town", "text", town),
                new RowSubform(title, "qty", "number", quantity)};
    }

    @Test
    public void linesSortOnEachKeyInTurnAndASortUnderAFilterKeepsTheHiddenLines() throws Exception {
        ArrayList<RowSubform[]> lines = new ArrayList<RowSubform[]>();
        lines.add(line(true, "#", "Town", "Qty"));
        lines.add(line(false, "1", "Lyon", "5"));
        lines.add(line(false, "2", "Albi", "9"));
        lines.add(line(false, "3", "Lyon", "2"));
        lines.add(line(false, "4", "Nice", "1"));
        final SubformLinesAdapter adapter = new SubformLinesAdapter(StandIn.context(), lines,
                "[{\"id\":\"town\",\"by\":\"asc\"},{\"id\":\"qty\",\"by\":\"asc\"}]");

        adapter.getFilter().filter("lyon");
        // "lyon" matches the two Lyon lines, so the expected count of 3 also keeps the title line.
        StandIn.waitFor(() -> adapter.getCount() == 3);
        adapter.updateOrder();
        adapter.getFilter().filter("");
        StandIn.waitFor(() -> adapter.getCount() == 5);

        String order = "";
        for (RowSubform[] shown : adapter.mLines)
            order += shown[3].caption + " " + shown[4].caption + ", ";
        // Town ascending, then quantity ascending: Albi 9, then Lyon 2 before Lyon 5, then Nice 1.
        // The title line stays first, and Albi and Nice, hidden when updateOrder ran, still end up
        // in sorted place.
        assertEquals("Town Qty, Albi 9, Lyon 2, Lyon 5, Nice 1, ", order);
    }
}
