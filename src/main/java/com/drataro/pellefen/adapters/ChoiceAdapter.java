/*
 * Builds the rows of a choice list in code, one per ChoiceList entry, each a horizontal strip
 * split 9:3 between an optional icon plus label and a control chosen by the choice type: an order
 * number for "sort_list", a radio button for "simple_list" or a check box for "multiple_list".
 * getView builds a row's views only when it gets no recycled view, and keeps them in a ViewHolder
 * tag. On every call it then binds the entry at that position. The controls cannot take focus or
 * clicks, so taps go to the list row and the checked state comes only from the data.
 */
package com.drataro.pellefen.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drataro.pellefen.R;
import com.drataro.pellefen.utilities.ChoiceList;

import java.util.ArrayList;

public class ChoiceAdapter extends BaseAdapter
{
    /**
     * mData is stored as given, not copied, so changes to its entries show up the next time a row
     * is bound.
     */
    public Context mContext;

    public ArrayList<ChoiceList> mData;
    /**
     * Highest non-zero order number bound so far. It starts at 0 in the constructor and only ever
     * grows.
     */
    public int mCount;
    public String choiceType;
    public float textSize;
    public int textColor;
    public int backgroundColor;
    /**
     * Unboxed to an int colour when icons are built, so it must be non-null whenever
     * choiceIconAtLeastOne is true.
     */
    public Long tintColor;
    public Typeface fontAwesome;
    /**
     * When true, every row reserves an icon column, so labels stay aligned even on rows whose
     * entry has no icon.
     */
    public boolean choiceIconAtLeastOne;

    @SuppressWarnings("unchecked")
    public ChoiceAdapter(Context context, String type, ArrayList<ChoiceList> data, float choiceTextSize, int choiceTextColor, int choiceBackgroundColor, Long choiceTintColor, Typeface fontAwesome, boolean choiceIconAtLeastOne)
    {
        mContext = context;
        mData = data;
        mCount = 0;
        choiceType = type;
        textSize = choiceTextSize;
        textColor = choiceTextColor;
        backgroundColor = choiceBackgroundColor;
        tintColor = choiceTintColor;
        this.fontAwesome = fontAwesome;
        this.choiceIconAtLeastOne = choiceIconAtLeastOne;
    }

    public int getCount()
    {
        return mData.size();
    }
    public Object getItem(int position)
    {
        return null;
    }
    public long getItemId(int position)
    {
        return 0;
    }
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TextView title = null;
        TextView order = null;
        TextView icon = null;

        RadioButton orderrb = null;
        CheckBox ordercb = null;

        // All rows share one view type (BaseAdapter's default count of 1), so any recycled view
        // already has this exact shape.
        if (convertView == null)
        {
            convertView = new LinearLayout(mContext);

            LinearLayout lllayout = new LinearLayout(mContext);
            ((LinearLayout) convertView).addView(lllayout);

            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) mContext.getResources().getDimension(R.dimen.itemChoiceHeight));
            lllayout.setLayoutParams(llParams);
            // With a weight sum of 12, the weights 9 and 3 give the label area three quarters and
            // the control a quarter; on a 400px row that is 300px and 100px.
            lllayout.setWeightSum(12);
            lllayout.setOrientation(LinearLayout.HORIZONTAL);
            lllayout.setBackgroundColor(this.backgroundColor);

            LinearLayout subLllayout1 = new LinearLayout(mContext);
            llParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            llParams.weight = 9;
            subLllayout1.setLayoutParams(llParams);
            subLllayout1.setGravity(Gravity.CENTER_VERTICAL);
            lllayout.addView(subLllayout1);

            LinearLayout subLllayout2 = new LinearLayout(mContext);
            llParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            llParams.weight = 3;
            subLllayout2.setLayoutParams(llParams);
            subLllayout2.setGravity(Gravity.CENTER);
            lllayout.addView(subLllayout2);

            if (this.choiceIconAtLeastOne)
            {
                icon = new TextView(mContext);
                LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins are raw pixels, not dp.
                iconLayoutParams.setMargins(15, 0, 0, 0);
                icon.setLayoutParams(iconLayoutParams);
                icon.setMinWidth((int) mContext.getResources().getDimension(R.dimen.choiceIconMinWidth));
                icon.setGravity(Gravity.CENTER);
                // The size is applied as pixels, so callers must pass a px value such as a
                // dimension resource result.
                icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                icon.setBackgroundColor(this.backgroundColor);
                icon.setTextColor((int) (long) this.tintColor);
                icon.setMaxLines(2);
                subLllayout1.addView(icon);
            }

            title = new TextView(mContext);
            LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            titleLayoutParams.setMargins(15, 0, 0, 0);
            title.setLayoutParams(titleLayoutParams);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            title.setBackgroundColor(this.backgroundColor);
            title.setTextColor(this.textColor);
            title.setMaxLines(2);
            title.setEllipsize(TextUtils.TruncateAt.END);
            subLllayout1.addView(title);

            // choiceType must be non-null. Any value other than the three handled strings gives a
            // row with no control, and binding skips it too.
            if (this.choiceType.equals("sort_list"))
            {
                order = new TextView(mContext);
                order.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                order.setBackgroundColor(this.backgroundColor);
                order.setTextColor(this.textColor);
                subLllayout2.addView(order);
            }

            else if (this.choiceType.equals("simple_list"))
            {
                orderrb = new RadioButton(mContext);
                orderrb.setFocusable(false);
                orderrb.setClickable(false);
                orderrb.setBackgroundColor(this.backgroundColor);
                orderrb.setGravity(Gravity.CENTER);
                subLllayout2.addView(orderrb);
            }

            else if (this.choiceType.equals("multiple_list"))
            {
                ordercb = new CheckBox(mContext);
                ordercb.setFocusable(false);
                ordercb.setClickable(false);
                ordercb.setBackgroundColor(this.backgroundColor);
                subLllayout2.addView(ordercb);
            }

            // Controls that were not built for this choice type are stored as null in the holder.
            convertView.setTag(new ViewHolder(title, order, orderrb, ordercb, icon));
        }
        else
        {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            title = holder.title;
            order  = holder.order;
            orderrb  = holder.orderrb;
            ordercb  = holder.ordercb;
            icon = holder.icon;
        }

        // The icon is cleared here so it does not keep the text from the row this view showed
        // before. Reaching icon here assumes choiceIconAtLeastOne was true.
        if (icon != null)
            icon.setText("");
        // The icon string must be non-null. A prefix with nothing after it, such as "fa_" alone,
        // fails the length test and leaves the icon blank.
        if (!mData.get(position).icon.isEmpty())
        {
            // A "fa_" name is looked up as a string resource of that exact name and drawn in the
            // icon font. If no such resource exists, getIdentifier returns 0 and the icon stays
            // blank.
            if (!mData.get(position).icon.isEmpty() && mData.get(position).icon.length() > 3 && mData.get(position).icon.substring(0, 3).equals("fa_"))
            {
                icon.setTypeface(this.fontAwesome);
                // Cherche dans strings ls valeurs fa_f12a
                int resId = mContext.getResources().getIdentifier(mData.get(position).icon, "string", mContext.getPackageName());
                if (resId != 0)
                    icon.setText(mContext.getString(resId));
            }
            else if (!mData.get(position).icon.isEmpty() && mData.get(position).icon.length() > 3 && mData.get(position).icon.substring(0, 3).equals("em_"))
            {
                // The default typeface is reset because a recycled row may still carry the icon
                // font from a "fa_" entry. The text is shown as-is after the prefix, so "em_★"
                // shows "★".
                icon.setTypeface(Typeface.DEFAULT);
                icon.setText(mData.get(position).icon.substring(3));
            }
        }

        title.setText(mData.get(position).label);

        if (this.choiceType.equals("sort_list"))
        {
            // An order of 0 means the entry is unranked, so the number is cleared rather than
            // shown as 0.
            if (mData.get(position).order == 0)
            {
                order.setText("");
            }
            else
            {
                order.setText(String.valueOf(mData.get(position).order));

                // Only rows actually bound are counted. Binding orders 1, 3 and 2 leaves mCount at
                // 3.
                if (mData.get(position).order > mCount)
                {
                    mCount = mData.get(position).order;
                }
            }
        }
        else if (this.choiceType.equals("simple_list"))
        {
            orderrb.setChecked(mData.get(position).check);
            // Tags each control with its position, so the control of row 3 carries "order3".
            orderrb.setTag("order" + position);
        }
        else if (this.choiceType.equals("multiple_list"))
        {
            ordercb.setChecked(mData.get(position).check);
            ordercb.setTag("order" + position);
        }

        return convertView;
    }


    /**
     * Holds the views of one row so binding avoids searching the layout. Members are final because
     * a row's shape never changes once it is built.
     */
    private static class ViewHolder
    {
        public final TextView title;
        public final TextView order;
        public final RadioButton orderrb;
        public final CheckBox ordercb;
        public final TextView icon;

        public ViewHolder(TextView theTitle, TextView theOrder, RadioButton theOrderrb, CheckBox theOrdercb, TextView theIcon)
        {
            this.title = theTitle;
            this.order  = theOrder;
            this.orderrb  = theOrderrb;
            this.ordercb  = theOrdercb;

            this.icon = theIcon;
        }
    }
}
