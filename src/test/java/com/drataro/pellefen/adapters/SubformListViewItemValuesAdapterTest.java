/*
 * Checks that SubformListViewItemValuesAdapter pairs its caption list and its value list by
 * position, so the row at index 1 shows "Town" beside "Lyon" in the two text views of its layout.
 */
package com.drataro.pellefen.adapters;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.drataro.pellefen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SubformListViewItemValuesAdapterTest {

    @Test
    public void eachRowShowsItsCaptionBesideItsValue() {
        SubformListViewItemValuesAdapter adapter = new SubformListViewItemValuesAdapter(
                RuntimeEnvironment.getApplication(), Arrays.asList("Name", "Town"), Arrays.asList("Ann", "Lyon"));
        // A null convertView asks for a fresh row, and the parent LinearLayout only serves as the
        // container.
        LinearLayout row = (LinearLayout) adapter.getView(1, null, new LinearLayout(RuntimeEnvironment.getApplication()));

        assertEquals("Town", ((TextView) row.findViewById(R.id.TableItemCellCaption)).getText().toString());
        assertEquals("Lyon", ((TextView) row.findViewById(R.id.TableItemCellValue)).getText().toString());
    }
}
