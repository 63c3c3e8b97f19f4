/*
 * Builds the row views of a form screen and wires each row's taps to the row data held in
 * listRowItem. Each builder starts from initLayoutItem, finds child containers by tags made from
 * the item id, adds a right-hand icon from constructRightImage and a value view, then attaches
 * listeners. Photo, paint, signature, schema and attached rows launch another activity for a
 * result, or show a stored image in preview mode. Choice rows rewrite the item's value in place,
 * copy it into hashItemValue and trigger visibility and calculation recomputation. Every listener
 * finds its row from the clicked view's tag and is gated by canUpdateItem and the preview and
 * modification flags.
 */
package com.drataro.pellefen;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drataro.pellefen.adapters.ChoiceAdapter;
import com.drataro.pellefen.utilities.ChoiceList;
import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.pellefen.models.RowItem;
import com.pellefen.models.SchemaModel;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity holding the form rows. It also receives location updates as a LocationListener, and
 * signature taps can start geolocation when startGeoloc is set.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FormActivity extends FragmentActivity implements LocationListener {

    /**
     * Static, so every instance shares one value. It styles the text views here and is also handed
     * to each ChoiceAdapter.
     */
    public static int textColor;
    /**
     * Static and shared like textColor; in this code it is only passed on to ChoiceAdapter.
     */
    public static int backgroundColor;

    /**
     * Rows indexed by the position that listeners parse back out of view tags. Listeners read and
     * write value through this list, so its order must match the positions used when the rows were
     * built.
     */
    private ArrayList<RowItem> listRowItem = new ArrayList<RowItem>();

    /**
     * Builds a row whose value is an image. The value string serves both as the right-icon base
     * name and as the drawable name for the placeholder image. myClass and requestCode are the
     * activity and request code used when the row is tapped.
     */
    private RelativeLayout initItemPhotoPaintSignature(final RowItem rowItem, final int itemPosition, String value, final Class<?> myClass, final int requestCode) {
        RelativeLayout _layout = initLayoutItem(rowItem, itemPosition);

        // Container for the value view. Both lookups depend on initLayoutItem having created
        // children tagged with these prefixes plus the item id.
        final RelativeLayout relativeRightItem = (RelativeLayout) _layout.findViewWithTag("relative" + rowItem.id);

        final RelativeLayout rightItem = (RelativeLayout) _layout.findViewWithTag("iconContainer" + rowItem.id);

        // icon add/edit
        rightItem.addView(constructRightImage(1, true, value, rowItem.id));

        // Captured as a final local so the listeners below branch on the type the row was built
        // with.
        final String currentTypeItem = rowItem.type;

        // Attached rows stack an image and a text view in one FrameLayout, so the text is drawn
        // over the image area.
        if (currentTypeItem.equals("attached")) {

            ImageView imgAttached = constructItemAttachedValue(2, itemPosition);

            FrameLayout fl = new FrameLayout(this);
            fl.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // Id 2 marks the value view in every variant; id 1 is the right icon from
            // constructRightImage.
            imgAttached.setId(2);
            fl.addView(imgAttached);

            TextView textValue = new TextView(this);
            textValue.setId(3);
            // The "tv" plus position tag is the same pattern other row builders give their text
            // value, so the view can be found by row index.
            textValue.setTag("tv" + String.valueOf(itemPosition));
            fl.addView(textValue);
            relativeRightItem.addView(fl);

        } else {
            // image photo,signature ...
            ImageView imgValue = constructItemImageValue(2, itemPosition, value);
            imgValue.setId(2);
            relativeRightItem.addView(imgValue);
        }

        // The schema listener differs from the generic one below in three ways: it adds the
        // data-file extra when that file parses, it always sends the default, and it does nothing
        // in preview mode.
        if (currentTypeItem.equals("schema")) {
            _layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // From API 23, storage permissions are checked at tap time. If any are missing
                    // they are requested with code 1 and this tap is abandoned, so the user must
                    // tap again once they are granted.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        //This is the permissions request

                        String[] perms = {"android.permission.READ_EXTERNAL_STORAGE",
                                "android.permission.WRITE_EXTERNAL_STORAGE"};

                        if (!PelleFenLibrary.hasPermissions(getApplicationContext(), perms)) {
                            ActivityCompat.requestPermissions(FormActivity.this, perms, 1);
                            return;
                        }
                    }

                    String tag = (String) v.getTag();
                    // Drops the first six characters of the row's tag and parses the rest as the
                    // index into listRowItem. For example, a tag whose remainder is "12" selects
                    // row 12; a non-numeric remainder throws here, outside the try block.
                    Integer position = Integer.valueOf(tag.substring(6));

                    // The canUpdateItem check runs only while formIsInModification is true.
                    // Outside modification mode any row of these types can be opened.
                    if (!listRowItem.get(position).type.equals("signature")) {
                        if (formIsInModification) {
                            if (listRowItem.get(position).type.equals("signature")) {
                                return;
                            }
                            if (canUpdateItem(false, listRowItem.get(position).read_only_for_modification) == false) {
                                return;
                            }
                        }
                    }

                    // Focus is cleared from any edit field before control leaves for the child
                    // activity.
                    removeFocusFromEditText(v);

                    String value = listRowItem.get(position).value;
                    String drataroSchemaData = listRowItem.get(position).drataroSchemaData;


                    // Any exception while preparing the extras or starting the activity is printed
                    // and swallowed, so a failed tap leaves the form unchanged.
                    try {
                        if (formIsPreview == false) {

                            if (currentTypeItem.equals("signature")) {
                                if (startGeoloc) {
                                    startGeoloc();
                                }
                            }

                            // start activity signature/paint/location, not preview mode, return a new value
                            Bundle extras = new Bundle();
                            extras.putString("caption", listRowItem.get(position).caption);
                            extras.putString("value", value);

                            // The current value is treated as a file name without extension. It is
                            // passed on under its own key only when the library can parse JSON
                            // data from that file.
                            if (SchemaModel.parseDataJsonFromFile(activityContext, value) != null) {
                                extras.putString("drataroSchemaDataJsonFileNameWithoutExtension", value);
                            }

                            // The row index travels with the request, together with the form id,
                            // to identify which row was tapped.
                            extras.putInt("position", position);
                            extras.putString("formId", formId);
                            extras.putString("default", listRowItem.get(position).defaut);

                            Intent i = new Intent(FormActivity.this, myClass);
                            i.putExtras(extras);
                            Log.i("drataro_log", " start schemaActivity value = " + value);
                            Log.i("drataro_log", " start schemaActivity defaultValue = " + listRowItem.get(position).defaut);
                            Log.i("drataro_log", " start schemaActivity drataroSchemaData = " + drataroSchemaData);
                            // The caller's requestCode tags the result so it can be told apart
                            // from other launched activities.
                            startActivityForResult(i, requestCode);

                        } else {

                            value.length();

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } else if (currentTypeItem.equals("photo")) {
            // nothing more
        } else {

            // Generic listener for paint, signature, attached and other image rows. Its
            // permission, tag and update checks follow the same order as the schema listener.
            _layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        //This is the permissions request

                        String[] perms = {"android.permission.READ_EXTERNAL_STORAGE",
                                "android.permission.WRITE_EXTERNAL_STORAGE"};

                        if (!PelleFenLibrary.hasPermissions(getApplicationContext(), perms)) {
                            ActivityCompat.requestPermissions(FormActivity.this, perms, 1);
                            return;
                        }
                    }

                    String tag = (String) v.getTag();
                    Integer position = Integer.valueOf(tag.substring(6));

                    if (!listRowItem.get(position).type.equals("signature")) {
                        if (formIsInModification) {
                            if (listRowItem.get(position).type.equals("signature")) {
                                return;
                            }
                            if (canUpdateItem(false, listRowItem.get(position).read_only_for_modification) == false) {
                                return;
                            }
                        }
                    }

                    removeFocusFromEditText(v);

                    String value = listRowItem.get(position).value;

                    try {
                        if (formIsPreview == false) {

                            // For signature rows, geolocation is started before the signature
                            // screen opens, but only when startGeoloc is set.
                            if (currentTypeItem.equals("signature")) {
                                if (startGeoloc) {
                                    startGeoloc();
                                }
                            }

                            // start activity signature/paint/location, not preview mode, return a new value
                            Bundle extras = new Bundle();
                            extras.putString("caption", listRowItem.get(position).caption);
                            extras.putString("value", value);
                            extras.putInt("position", position);
                            extras.putString("formId", formId);

                            // Only paint rows receive the default value; other types are launched
                            // without it.
                            if (listRowItem.get(position).type.equals("paint")) {
                                extras.putString("default", listRowItem.get(position).defaut);
                            }

                            Intent i = new Intent(FormActivity.this, myClass);
                            i.putExtras(extras);
                            startActivityForResult(i, requestCode);

                        } else {

                            // In preview mode nothing is launched. A non-empty value is taken as
                            // the media id and the file id plus ".jpg" is opened from the private
                            // "medias" directory. For example, a value of "abc" opens
                            // medias/abc.jpg, while an empty value does nothing.
                            if (value.length() > 0) {
                                // preview mode, the image is saved by 'Id'
                                File mediasFolder = activityContext.getDir("medias", Context.MODE_PRIVATE);
                                File imagePos = new File(mediasFolder, listRowItem.get(position).value + ".jpg");
                                PelleFenLibrary.startImageZoomActivity(FormActivity.this.getApplicationContext(), imagePos.getAbsolutePath(), 0);
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }

        return _layout;
    }

    /**
     * Builds a row that shows its value as text. Rows of type textarea or select open myClass for
     * a result; datetime and calculation rows only display their value here.
     */
    private RelativeLayout initItemTextareaSelectDatetime(final RowItem rowItem, final int itemPosition, final Class<?> myClass, final int requestCode) {
        RelativeLayout _layout = initLayoutItem(rowItem, itemPosition);

        RelativeLayout rl = (RelativeLayout) _layout.findViewWithTag("relative" + rowItem.id);

        RelativeLayout rightItem = (RelativeLayout) _layout.findViewWithTag("iconContainer" + rowItem.id);

        // Calculation rows get no arrow icon, so nothing with id 1 exists for the LEFT_OF rule
        // below to anchor to.
        if (rowItem.type.equals("calculation") == false) {
            // icon add/edit
            ImageView imgRight = constructRightImage(1, true, "arrowright", rowItem.id);

            // A read-only row's arrow is made INVISIBLE rather than removed, so it still takes up
            // its space and stays the anchor for the text's LEFT_OF rule.
            if (canUpdateItem(false, rowItem.read_only_for_modification) == false) {
                imgRight.setVisibility(View.INVISIBLE);
            }

            rightItem.addView(imgRight);
        }

        int eight = PelleFenLibrary.getDimInInt(activityContext, R.dimen.editTextMargin);
        RelativeLayout.LayoutParams paramsLogoLogo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsLogoLogo.addRule(RelativeLayout.CENTER_VERTICAL);
        // Keeps the text to the left of the view with id 1, the right icon, so the two never
        // overlap.
        paramsLogoLogo.addRule(RelativeLayout.LEFT_OF, 1);
        paramsLogoLogo.setMargins(eight, eight, eight, eight);

        View textValue;

        // Editable calculation rows get an EditText with a Done action and no full-screen extract
        // editor. This branch skips the size, gravity and colour styling given to read-only text.
        if (rowItem.type.equals("calculation") && rowItem.editable == true) {
            textValue = new EditText(activityContext);

            ((EditText) textValue).setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        } else {
            textValue = new TextView(activityContext);
            ((TextView) textValue).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            ((TextView) textValue).setGravity(Gravity.CENTER_VERTICAL);
            ((TextView) textValue).setTextColor(textColor);

            // Long textarea content is cut to four lines, with an ellipsis at the end.
            if (rowItem.type.equals("textarea")) {
                ((TextView) textValue).setMaxLines(4);
                ((TextView) textValue).setEllipsize(TextUtils.TruncateAt.END);
            }
        }

        textValue.setLayoutParams(paramsLogoLogo);
        textValue.setTag("tv" + String.valueOf(itemPosition));
        rl.addView(textValue);

        // Calculation rows receive no text here. The casts work because EditText is a subclass of
        // TextView.
        if (rowItem.type.equals("textarea")) {
            ((TextView) textValue).setText(rowItem.value);
        } else if (rowItem.type.equals("select")) {
            ((TextView) textValue).setText(rowItem.getAllItemLabels(this));
        } else if (rowItem.type.equals("datetime")) {
            // A null valueDate leaves the field blank.
            if (rowItem.valueDate != null) {
                // The subtype picks the format: "date" shows the date only and "time" shows the
                // time only. Any other subtype shows date and time unless defaultTime is "noTime",
                // which falls back to date only.
                if (rowItem.subtype.equals("date")) {
                    ((TextView) textValue).setText(displayDateFormat.format(rowItem.valueDate.getTime()));
                } else if (rowItem.subtype.equals("time")) {
                    ((TextView) textValue).setText(displayTimeFormat.format(rowItem.valueDate.getTime()));
                } else {
                    if (rowItem.defaultTime.equals("noTime")) {
                        ((TextView) textValue).setText(displayDateFormat.format(rowItem.valueDate.getTime()));
                    } else {
                        ((TextView) textValue).setText(displayDateTimeFormat.format(rowItem.valueDate.getTime()));
                    }
                }
            }
        }

        // Datetime and calculation rows get no tap handler from this builder.
        if (rowItem.type.equals("datetime") == false && rowItem.type.equals("calculation") == false) {

            _layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    removeFocusFromEditText(v);

                    String tag = (String) v.getTag();

                    // Textarea rows open even when canUpdateItem returns false; select rows open
                    // only when it returns true. The check uses the RowItem captured at build
                    // time.
                    if (canUpdateItem(false, rowItem.read_only_for_modification) || rowItem.type.equals("textarea")) {
                        Integer position = Integer.valueOf(tag.substring(6));
                        initAndStartIntentForTextareaSelectText(position, myClass, requestCode);

                    }
                }
            });

        }

        return _layout;
    }

    /**
     * Builds a choice row: a fully expanded ListView of options plus an erase icon that clears
     * them. Both handlers write the new value into listRowItem and hashItemValue and then run the
     * dependent recalculations.
     */
    private RelativeLayout initChoice(final RowItem rowItem, final int itemPosition) {
        RelativeLayout _layout = initLayoutItem(rowItem, itemPosition);

        RelativeLayout rightItem = (RelativeLayout) _layout.findViewWithTag("iconContainer" + rowItem.id);
        final RelativeLayout rl = (RelativeLayout) _layout.findViewWithTag("relative" + rowItem.id);

        // icon delete
        ImageView img = constructRightImage(1, true, "erase", rowItem.id);

        if (canUpdateItem(false, rowItem.read_only_for_modification) == false) {
            img.setVisibility(View.INVISIBLE);
        }

        rightItem.addView(img);

        final ListView listView = new ListView(activityContext);
        listView.setTag("lv" + String.valueOf(itemPosition));
        LinearLayout.LayoutParams paramsListView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        listView.setPadding(5, 5, 5, 5);
        listView.setLayoutParams(paramsListView);

        final ArrayList<ChoiceList> alChoiceList = rowItem.alChoiceList;

        // adapter to ListView
        ChoiceAdapter adapter;
        adapter = new ChoiceAdapter(this, rowItem.choiceType, alChoiceList, textSize, textColor, backgroundColor, tintColor, fontAwesome, rowItem.choiceIconAtLeastOne);

        listView.setAdapter(adapter);
        // When the row cannot be updated, the list is disabled and the erase icon is hidden.
        listView.setEnabled(canUpdateItem(false, rowItem.read_only_for_modification));

        // click on one item to the choicelist -> update the hash value
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int itemClickPosition, long rowId) {

                // Rechecked on every tap against the current entry in listRowItem, not the RowItem
                // captured at build time.
                if (canUpdateItem(false, listRowItem.get(itemPosition).read_only_for_modification) == false) {
                    return;
                }

                ChoiceAdapter adapter = (ChoiceAdapter) listView.getAdapter();

                // In sort_list, order 0 means an option is unranked. Tapping an unranked option
                // gives it the next mCount and appends its value, joined by ";". For example,
                // tapping "b" then "a" gives orders 1 and 2 and the value "b;a". Tapping an option
                // that is already ranked changes nothing; only erase resets the ranking.
                if (rowItem.choiceType.equals("sort_list")) {

                    // sort_list
                    if (adapter.mData.get(itemClickPosition).order == 0) {
                        adapter.mCount += 1;
                        adapter.mData.get(itemClickPosition).order = adapter.mCount;
                        adapter.notifyDataSetChanged();

                        // re-organize value
                        if (listRowItem.get(itemPosition).value.equals("") == false) {
                            String _value = listRowItem.get(itemPosition).value;
                            _value = _value + ";";
                            listRowItem.get(itemPosition).value = _value;
                        }

                        String _value = listRowItem.get(itemPosition).value;
                        _value = _value + adapter.mData.get(itemClickPosition).value;
                        listRowItem.get(itemPosition).value = _value;
                    }

                } else if (rowItem.choiceType.equals("simple_list")) {

                    // choice list - simple_list
                    boolean check = adapter.mData.get(itemClickPosition).check;

                    // set all to false
                    for (int i = 0; i < adapter.mData.size(); i++) {
                        adapter.mData.get(i).check = false;
                    }

                    adapter.mData.get(itemClickPosition).check = !check;
                    adapter.notifyDataSetChanged();

                    listRowItem.get(itemPosition).value = "";

                    if (adapter.mData.get(itemClickPosition).check) {
                        listRowItem.get(itemPosition).value = adapter.mData.get(itemClickPosition).value;
                    }

                } else if (rowItem.choiceType.equals("multiple_list")) {

                    // multiple_list toggles the tapped option, then rebuilds the value from all
                    // checked options in adapter order, not tap order. For example, checking "z"
                    // and then "x" from x, y, z gives "x;z".
                    adapter.mData.get(itemClickPosition).check = !adapter.mData.get(itemClickPosition).check;
                    adapter.notifyDataSetChanged();

                    listRowItem.get(itemPosition).value = "";

                    for (int i = 0; i < adapter.mData.size(); i++) {
                        if (adapter.mData.get(i).check) {
                            if (listRowItem.get(itemPosition).value.equals("") == false) {
                                listRowItem.get(itemPosition).value = listRowItem.get(itemPosition).value + ";";
                            }
                            listRowItem.get(itemPosition).value = listRowItem.get(itemPosition).value + adapter.mData.get(i).value;
                        }
                    }

                }

                // Commits the change: it marks the form modified, mirrors the value into
                // hashItemValue by item id, rechecks whether the required item is filled, and
                // recomputes visibility and calculations for ids registered as triggers.
                if (canUpdateItem(false, listRowItem.get(itemPosition).read_only_for_modification)) {
                    String id = listRowItem.get(itemPosition).id;
                    isModified = true;
                    hashItemValue.put(id, listRowItem.get(itemPosition).value);

                    checkIfRequiredItemIsFilled(itemPosition, (LinearLayout) findViewById(R.id.displayXml));

                    if (itemLaunchVisible.contains(id)) {
                        calcVisible(itemPosition);
                    }
                    if (itemLaunchCalculation.contains(id)) {
                        calcCalculation(itemPosition);
                    }
                }

            }
        });

        // Erase clears every order and check and resets mCount to 0, so the next sort_list tap
        // starts again at rank 1. The same commit steps as an item click follow.
        rightItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (canUpdateItem(false, listRowItem.get(itemPosition).read_only_for_modification) == false) {
                    return;
                }

                ChoiceAdapter adapter = (ChoiceAdapter) listView.getAdapter();
                for (int i = 0; i < adapter.mData.size(); i++) {
                    adapter.mData.get(i).order = 0;
                    adapter.mData.get(i).check = false;
                }

                adapter.notifyDataSetChanged();
                listRowItem.get(itemPosition).value = "";
                adapter.mCount = 0;

                if (canUpdateItem(false, listRowItem.get(itemPosition).read_only_for_modification)) {
                    String id = listRowItem.get(itemPosition).id;
                    isModified = true;
                    hashItemValue.put(id, listRowItem.get(itemPosition).value);

                    checkIfRequiredItemIsFilled(itemPosition, (LinearLayout) findViewById(R.id.displayXml));

                    if (itemLaunchVisible.contains(id)) {
                        calcVisible(itemPosition);
                    }
                    if (itemLaunchCalculation.contains(id)) {
                        calcCalculation(itemPosition);
                    }
                }
            }

        });

        // The list height is set to hold every option, so it never scrolls inside the form. For
        // example, 4 options at 48 px each with a 1 px divider give (48 + 1) × 4 = 196 px.
        final int countItem = listView.getAdapter().getCount();
        final int heightItem = (int) getResources().getDimension(R.dimen.itemChoiceHeight);
        final int totalHeight = (heightItem + listView.getDividerHeight()) * countItem;

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // params and par1 are the same object returned by getLayoutParams, so the height set on
        // par1 is what setLayoutParams applies.
        ViewGroup.LayoutParams par1 = listView.getLayoutParams();
        par1.height = totalHeight;

        listView.setLayoutParams(params);
        listView.setFastScrollEnabled(false);
        listView.setScrollingCacheEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setCacheColorHint(Color.BLACK);
        listView.setScrollContainer(false);

        // The list itself is made non-clickable and non-focusable, and its scrolling features are
        // turned off above, so it acts as static content in the row.
        listView.setClickable(false);
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);

        listView.setBackgroundResource(R.drawable.corner);
        rl.addView(listView);

        return _layout;
    }

    /**
     * Builds the themed right-hand icon for the specified itemId.
     */
    private ImageView constructRightImage(int idVisible, boolean right, String imageName, String itemId) {
        // Old and vintage themes use drawables ending in "_vintage"; every other theme uses
        // "_color" plus a tint. For example, "erase" resolves to "erase_color" or "erase_vintage".
        String theme_fleche = "color";
        if (theme.equals("old") || theme.equals("vintage")) {
            theme_fleche = "vintage";
        }

        int eight = PelleFenLibrary.getDimInInt(activityContext, R.dimen.rightImgMargin);
        int itemImgSize = PelleFenLibrary.getDimInInt(activityContext, R.dimen.itemImgThemeSize);

        ImageView img = new ImageView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemImgSize, itemImgSize);

        // put icone
        imageName = imageName + "_" + theme_fleche;
        // The drawable is looked up by name at runtime, so the icon name, its suffix and the
        // resource name must match exactly.
        int resIdIconeSource = getResources().getIdentifier(imageName, "drawable", getPackageName());

        // SRC_IN repaints the icon's opaque pixels in tintColor and keeps its transparency.
        if (!theme.equals("old") && !theme.equals("vintage")) {
            // apply tint color
            img.setColorFilter(new PorterDuffColorFilter(tintColor.intValue(),
                    PorterDuff.Mode.SRC_IN));
        }

        img.setImageResource(resIdIconeSource);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        params.setMargins(0, 0, eight, 0);
        img.setLayoutParams(params);
        // Callers pass 1, the id that the value views' LEFT_OF rules point to.
        img.setId(idVisible);
        img.setTag("rightImage" + itemId);
        return img;
    }

    /**
     * Creates the centered placeholder image for an image row. The named drawable is used only in
     * old and vintage themes; other themes show getImageResourceWhenNoPhoto.
     */
    private ImageView constructItemImageValue(int idVisible, int position, String imgName) {

        int resIdDefaultImage = getResources().getIdentifier(imgName, "drawable", getPackageName());

        int resizedImgSize = PelleFenLibrary.getDimInInt(activityContext, R.dimen.itemImgSize);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(resizedImgSize, resizedImgSize);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        ImageView img = new ImageView(this);
        img.setLayoutParams(layoutParams);
        img.setId(idVisible);
        // The "iv" plus position tag lets the image be found by row index.
        img.setTag("iv" + String.valueOf(position));

        if (theme.equals("old") || theme.equals("vintage")) {
            img.setImageResource(resIdDefaultImage);
        } else {
            img.setImageResource(getImageResourceWhenNoPhoto());
        }

        return img;
    }

    /**
     * Selects the icon set: "old" and "vintage" choose vintage drawables with no tint; any other
     * value chooses tinted colour drawables.
     */
    private String theme;
    public Context activityContext;
    /**
     * Typeface passed to each ChoiceAdapter for its icons.
     */
    Typeface fontAwesome;
    /**
     * Sent with every launched activity to identify the form.
     */
    private String formId;
    /**
     * Colour applied to themed icons and passed to choice adapters; it is converted to an int when
     * a tint filter is built.
     */
    private Long tintColor;
    /**
     * Item ids whose changes trigger calcVisible for the changed row.
     */
    private ArrayList<String> itemLaunchVisible = new ArrayList<String>();
    /**
     * Item ids whose changes trigger calcCalculation for the changed row.
     */
    private ArrayList<String> itemLaunchCalculation = new ArrayList<String>();
    /**
     * Current value of each item, keyed by item id, kept in step with listRowItem when a choice
     * changes.
     */
    private HashMap<String, String> hashItemValue = new HashMap<String, String>();
    /**
     * When true, taps on image rows only view stored images and launch nothing.
     */
    private boolean formIsPreview = false;
    /**
     * When true, taps on these rows are gated by canUpdateItem.
     */
    private boolean formIsInModification = false;
    private boolean isModified;
    /**
     * The display formats use the default locale; the date uses MEDIUM style and the time uses
     * SHORT style.
     */
    private SimpleDateFormat displayDateTimeFormat = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.SHORT);
    private SimpleDateFormat displayDateFormat = (SimpleDateFormat) SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM);
    private SimpleDateFormat displayTimeFormat = (SimpleDateFormat) SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);
    /**
     * Applied in pixel units (COMPLEX_UNIT_PX), not scaled units.
     */
    private float textSize;
    /**
     * When true, tapping a signature row starts geolocation first.
     */
    private boolean startGeoloc = false;
}
