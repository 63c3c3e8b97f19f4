/*
 * Shows a list of forms grouped under collapsible section headers, with a title search. Each
 * RowForm maps to one of five view types based on its isSection, isClosed and helpForm fields.
 * getView inflates a layout per type once, then binds the title, a striped background and click
 * handlers. Tapping a header's plus or minus icon flips isClosed on that header and every row up
 * to the next header, then redraws. The header then changes type, and its rows switch between
 * normal layouts and an invisible placeholder. listItems holds the rows on display, while
 * FormFilter searches listItemsAll, the snapshot taken in init, and publishes its result into
 * listItems.
 */
package com.drataro.pellefen.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.drataro.pellefen.R;
import com.drataro.pellefen.utilities.DrataroLibrary;
import com.pellefen.models.RowForm;

import java.util.ArrayList;
import java.util.Map;

public class FormsAdapter extends BaseAdapter implements Filterable
{
    /**
     * View type ids must run from 0 to 4 with no gaps, because getViewTypeCount returns 5 and the
     * list requires every type to be below that count.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_ITEM_WITH_HELP = 1;
    private static final int TYPE_SEPARATOR_PLUS = 2;
    private static final int TYPE_SEPARATOR_MINUS = 3;
    private static final int TYPE_CLOSED = 4;

    private LayoutInflater mInflater;

    private ArrayList<RowForm> listItems;
    /**
     * A new list holding the same RowForm objects as listItems, so isClosed changes made through
     * one are seen through the other.
     */
    private ArrayList<RowForm> listItemsAll;
    private Context mContext;

    private int backgroundColor;
    private int textColor;
    private int sectionColor;
    private int sectionTextColor;

    private String theme_image;
    private String theme;

    private Long tintColor;
    Typeface fontAwesome;
    /**
     * String resource ids for the header icons, looked up by name once in init. getIdentifier
     * gives 0 if the name is absent.
     */
    private int resIdMinus = 0;
    private int resIdPlus = 0;
    boolean odd = false;
    /**
     * Section title to the count shown on that header. It stays null when the constructor without
     * a map is used, and then no counts are shown.
     */
    public Map<String, Integer> rubrikCountMap;



    public FormsAdapter(Context context, ArrayList<RowForm> items, int backgroundColor, int textColor, int sectionColor, int sectionTextColor, Typeface fontAwesome)
    {
        this.init(context, items, backgroundColor, textColor, sectionColor, sectionTextColor, fontAwesome);
    }

    @SuppressWarnings("unchecked")
    public FormsAdapter(Context context, ArrayList<RowForm> items, int backgroundColor, int textColor, int sectionColor, int sectionTextColor, Typeface fontAwesome, Map<String, Integer> rubrikCountMap)
    {
        this.init(context, items, backgroundColor, textColor, sectionColor, sectionTextColor, fontAwesome);
        this.rubrikCountMap = rubrikCountMap;
    }

    /**
     * Called by both constructors. Theme and tint are read from shared preferences only here, so
     * later preference changes need a new adapter.
     */
    @SuppressWarnings("unchecked")
    public void init(Context context, ArrayList<RowForm> items, int backgroundColor, int textColor , int sectionColor, int sectionTextColor, Typeface fontAwesome)
    {
        mContext = context;
        listItems = items;
        listItemsAll = new ArrayList<RowForm>(this.listItems);
        mInflater = LayoutInflater.from(mContext);
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.sectionColor = sectionColor;
        this.sectionTextColor = sectionTextColor;
        theme_image = "color";

        SharedPreferences prefs = DrataroLibrary.getSharedPreferences(mContext);
        theme = prefs.getString("theme", "green");
        // Stored as a long preference and narrowed to an int colour wherever it is applied.
        tintColor = prefs.getLong("tintColor", -6175175L);

        if (theme.equals("old") || theme.equals("vintage"))
            theme_image = "vintage";

        this.fontAwesome = fontAwesome;

        resIdMinus = mContext.getResources().getIdentifier("fa_minus", "string", mContext.getPackageName());
        resIdPlus = mContext.getResources().getIdentifier("fa_plus", "string", mContext.getPackageName());
    }

    public int getCount()
    {
        return listItems.size();
    }

    public Object getItem(int position)
    {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public int getItemViewType(int position)
    {
        // The tests run in order, so a header is never TYPE_CLOSED. A closed header is PLUS (tap
        // to open) and an open header is MINUS. A closed form row is CLOSED whatever its help
        // text, and only an open form with a non-empty helpForm gets the help layout; helpForm
        // must be non-null.
        if (listItems.get(position).isSection && listItems.get(position).isClosed)
            return TYPE_SEPARATOR_PLUS;
        else if (listItems.get(position).isSection && !listItems.get(position).isClosed)
            return TYPE_SEPARATOR_MINUS;
        else if (listItems.get(position).isClosed)
            return TYPE_CLOSED;
        else if (!listItems.get(position).helpForm.isEmpty())
            return TYPE_ITEM_WITH_HELP;
        else
            return TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount()
    {
        return 5;
    }

    /**
     * Redraws the list after header taps change isClosed on shown rows.
     */
    public void updateResults()
    {

        notifyDataSetChanged();
        Log.e("DRATARO JD", "fff");
    }

    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final ViewHolder holder;
        int type = getItemViewType(position);

        // The list only passes back a recycled view of the same type as this position, so the
        // holder fields filled for that type are the ones used below.
        if (convertView == null)
        {
            holder = new ViewHolder();
            switch (type)
            {
                case TYPE_ITEM:
                    convertView = mInflater.inflate(R.layout.itemform, parent, false);
                    convertView.setBackgroundColor(this.backgroundColor);
                    holder.textView = (TextView) convertView.findViewById(R.id.formName);
                    holder.textView.setTextColor(this.textColor);
                    holder.textViewArrow = (TextView) convertView.findViewById(R.id.textViewArrow);
                    holder.textViewArrow.setTypeface(this.fontAwesome);
                    holder.textViewArrow.setTextColor((int) (long) this.tintColor);
                    // The int passed to setText is a string resource id, so the arrow shows the
                    // "fa_angle_double_right" glyph in the icon font.
                    holder.textViewArrow.setText(mContext.getResources().getIdentifier("fa_angle_double_right", "string", mContext.getPackageName()));
                    holder.textViewArrow.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));

                    break;
                case TYPE_ITEM_WITH_HELP:
                    convertView = mInflater.inflate(R.layout.itemformhelp, parent, false);
                    convertView.setBackgroundColor(this.backgroundColor);
                    holder.textView = (TextView) convertView.findViewById(R.id.formName);
                    holder.textView.setTextColor(this.textColor);
                    holder.textViewHelp = (TextView) convertView.findViewById(R.id.textViewHelp);
                    holder.textViewHelp.setTypeface(this.fontAwesome);
                    holder.textViewHelp.setTextColor((int) (long) this.tintColor);
                    holder.textViewHelp.setText(mContext.getResources().getIdentifier("fa_info_circle", "string", mContext.getPackageName()));

                    holder.textViewArrow = (TextView) convertView.findViewById(R.id.textViewArrow);
                    holder.textViewArrow.setTypeface(this.fontAwesome);
                    holder.textViewArrow.setTextColor((int) (long) this.tintColor);
                    holder.textViewArrow.setText(mContext.getResources().getIdentifier("fa_angle_double_right", "string", mContext.getPackageName()));
                    holder.textViewArrow.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));

                    break;
                // +
                case TYPE_SEPARATOR_PLUS:
                    odd = false;
                    convertView = mInflater.inflate(R.layout.itemsectionformplus, parent, false);
                    convertView.setBackgroundColor(this.sectionColor);
                    holder.textView = (TextView) convertView.findViewById(R.id.caption);
                    holder.textView.setBackgroundColor(this.sectionColor);
                    holder.textView.setTextColor(this.sectionTextColor);
                    holder.textViewPlus = (TextView) convertView.findViewById(R.id.plus);
                    holder.textViewPlus.setTypeface(this.fontAwesome);
                    holder.textViewPlus.setBackgroundColor(this.sectionColor);
                    holder.textViewPlus.setTextColor(this.sectionTextColor);
                    holder.textViewPlus.setText(mContext.getString(resIdPlus));

                    break;
                // -
                case TYPE_SEPARATOR_MINUS:
                    odd = false;
                    convertView = mInflater.inflate(R.layout.itemsectionformminus, parent, false);
                    convertView.setBackgroundColor(this.sectionColor);
                    holder.textView = (TextView) convertView.findViewById(R.id.caption);
                    holder.textView.setBackgroundColor(this.sectionColor);
                    holder.textView.setTextColor(this.sectionTextColor);
                    holder.textViewPlus = (TextView) convertView.findViewById(R.id.plus);
                    holder.textViewPlus.setTypeface(this.fontAwesome);
                    holder.textViewPlus.setBackgroundColor(this.sectionColor);
                    holder.textViewPlus.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    holder.textViewPlus.setText(mContext.getString(resIdMinus));

                    break;
                // Placeholder for a row inside a collapsed section. Its holder stays empty, which
                // is why binding below skips it.
                case TYPE_CLOSED:
                    convertView = mInflater.inflate(R.layout.itemforminvisible, parent, false);
                    convertView.setVisibility(View.INVISIBLE);

                    break;
            }

            convertView.setTag(holder);
        }

        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Striping overrides backgroundColor and goes by absolute position, counting headers and
        // hidden rows. Position 4 is light grey and position 5 is white.
        switch (type)
        {
            case TYPE_ITEM:
                if (position % 2 == 0)
                    convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.greyVeryLight));
                else
                    convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                break;
            case TYPE_ITEM_WITH_HELP:
                if (position % 2 == 0)
                    convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.greyVeryLight));
                else
                    convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                break;
        }

        if (type != TYPE_CLOSED)
        {
            holder.textView.setMaxLines(2);
            holder.textView.setEllipsize(TextUtils.TruncateAt.END);
            holder.textView.setText(listItems.get(position).title);
        }

        if (type == TYPE_ITEM_WITH_HELP)
        {

            ((View) holder.textViewHelp.getParent()).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String title = listItems.get(position).title;
                    String message = listItems.get(position).helpForm;
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(R.string.button_ok, null)
                            .show();
                }

            });
        }

        else if (type == TYPE_SEPARATOR_PLUS)
        {

            // The count is only written when present. A recycled header with no entry in the map
            // has its previous count text cleared.
            if ( rubrikCountMap != null && rubrikCountMap.containsKey(listItems.get(position).title) )
            {
                // The count view is looked up the first time a count is shown and then kept in the
                // holder for later binds.
                holder.sectionTotalTextView = (TextView) convertView.findViewById(R.id.section_total);
                holder.sectionTotalTextView.setText(String.valueOf(rubrikCountMap.get(listItems.get(position).title)));
            }
            else if (holder.sectionTotalTextView != null)
                holder.sectionTotalTextView.setText("");


            ((View) holder.textViewPlus.getParent()).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The loop covers the tapped header and each following row until the next
                    // header. With a header at 2, forms at 3 and 4 and a header at 5, rows 2 to 4
                    // are opened.
                    for (int i = position; i < listItems.size(); i++)
                    {
                        if (i != position && listItems.get(i).isSection)
                            break;

                        listItems.get(i).isClosed = false;
                    }
                    // After the redraw the header reports TYPE_SEPARATOR_MINUS, so it is rebuilt
                    // from a minus layout.
                    updateResults();

                }

            });
        }

        else if (type == TYPE_SEPARATOR_MINUS)
        {
            if ( rubrikCountMap != null && rubrikCountMap.containsKey(listItems.get(position).title) )
            {
                holder.sectionTotalTextView = (TextView) convertView.findViewById(R.id.section_total);
                holder.sectionTotalTextView.setText(String.valueOf(rubrikCountMap.get(listItems.get(position).title)));
            }
            else if (holder.sectionTotalTextView != null)
                holder.sectionTotalTextView.setText("");

            ((View) holder.textViewPlus.getParent()).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Same span as the opening loop, but marks the rows closed so they become
                    // invisible placeholders and the header turns back into a plus.
                    for (int i = position; i < listItems.size(); i++)
                    {
                        if (i != position && listItems.get(i).isSection)
                            break;

                        listItems.get(i).isClosed = true;
                    }

                    updateResults();
                }

            });
        }

        // return the view
        return convertView;
    }



    /**
     * Which fields are set depends on the row type. sectionTotalTextView stays null until a header
     * has a count to show.
     */
    public static class ViewHolder
    {
        public TextView textView;
        public TextView textViewArrow;
        public TextView textViewHelp;
        public TextView textViewPlus;
        public TextView sectionTotalTextView;
    }



    FormFilter formFilter;

    @Override
    public Filter getFilter()
    {
        // The filter is created on first use and reused for every later search.
        if (formFilter == null)
            formFilter = new FormFilter();

        return formFilter;
    }

    private class FormFilter extends Filter
    {

        /**
         * Filter runs this off the main thread. It works from listItemsAll, so each search starts
         * from the full snapshot rather than from the last result.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            FilterResults results = new FilterResults();

            // A null or empty query restores the whole snapshot, and listItems then becomes that
            // same list object.
            if(listItems != null && constraint != null && constraint.length() > 0)
            {
                ArrayList<RowForm> filterdItemsbefore = new ArrayList<RowForm>();

                for(int i = 0; i < listItemsAll.size(); i++)
                {
                    RowForm vd = listItemsAll.get(i);

                    if(vd == null)
                        continue;


                    // Every header is kept at this stage. A form is kept only when its title
                    // contains the query, ignoring case; a form with a null title is dropped.
                    if(vd.isSection != true && (vd.title == null || !vd.title.toLowerCase().contains(constraint.toString().toLowerCase())) )
                    {
                        continue;
                    }

                    filterdItemsbefore.add(vd);
                }


                // Drop section headers left without any matching form after them
                ArrayList<RowForm> filterdItems = new ArrayList<RowForm>();
                for(int i = 0; i < filterdItemsbefore.size(); i++)
                {
                    RowForm vd = filterdItemsbefore.get(i);

                    if(vd == null)
                        continue;

                    if(vd.isSection != true)
                    {
                        filterdItems.add(vd);
                        continue;
                    }

                    // A header is kept only if the very next kept row is a form. [H1, H2, f, H3]
                    // becomes [H2, f].
                    if(i == (filterdItemsbefore.size() - 1))
                        continue;

                    RowForm vd2 = filterdItemsbefore.get(i+1);

                    if(vd2 == null)
                        continue;

                    if(vd2.isSection == true)
                        continue;

                    // Matched forms keep their isClosed flag, so a match inside a collapsed
                    // section is still shown as a hidden placeholder.
                    filterdItems.add(vd);
                }

                results.count = filterdItems.size();
                results.values = filterdItems;
            }

            else
            {
                results.count = listItemsAll.size();
                results.values = listItemsAll;
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // Runs on the main thread, replacing the shown list with the filtered one and
            // redrawing.
            listItems = (ArrayList<RowForm>) results.values;
            notifyDataSetChanged();
        }
    }
}
