/*
 * Renders subform lines as a list of cards for preview: each card shows a "#" index header and
 * then one caption/value cell for each visible column. Lines, context, preferences and type lists
 * come from SubformLinesAdapter, and captions gives the column titles by the same index as each
 * line's cells. Photo, paint, signature and fixed_image cells with a value become a horizontal
 * strip of thumbnails. Each thumbnail opens a zoom listener that receives the paths of all images
 * in that cell.
 */
package com.drataro.pellefen.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drataro.pellefen.R;
import com.drataro.pellefen.listeners.OnImageViewCliskListener;
import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.drataro.pellefen.utilities.DrataroLibrary;
import com.pellefen.models.RowSubform;

import java.io.File;
import java.util.ArrayList;

public class SubFormListViewAdapter extends SubformLinesAdapter {

	private LayoutInflater mInflater;
	private RowSubform[] captionList;

	public SubFormListViewAdapter(Context context, ArrayList<RowSubform[]> mLines, String cFormKey, RowSubform[] captions) {
		super(context, mLines, cFormKey);
		mInflater = LayoutInflater.from(mContext);
		captionList = captions;
		typePreview = 2;
		Log.w("drataro_amah","listView adpter mLines : "+ this.mLines.size());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout header;
		// Each call inflates a fresh card. Cells are appended with addView, so reusing convertView
		// would stack cells from earlier rows.
		header = (LinearLayout) mInflater.inflate(R.layout.subform_preview_list_item, parent, false);

		TextView group = (TextView) header.findViewById(R.id.TableItemLabel);
		// Cell 2's caption holds a zero-based line number, so a caption of "0" is shown as "# 1".
		group.setText("# " + (Integer.parseInt(mLines.get(position)[2].caption)+1));
        
        
        PelleFenLibrary.getBackgroundColor(mContext);
		int sectionColor = (int)sp.getLong("sectionColor", Color.BLACK);
        group.setBackgroundColor(sectionColor);
		
		String theme = sp.getString("theme", "green");
		group.setTextColor(PelleFenLibrary.getBestContrastColor(mContext, theme));

		
		RowSubform[] subformRow = mLines.get(position);
		
		if(position >= 0) {

			// Cells from index 3 onward are data columns; hidden ones are skipped.
			for (int i = 3; i < subformRow.length; i++){
				
				if (subformRow[i].hidden) {
					continue;
				}
				DrataroLibrary.inArray(typesSmall, subformRow[i].type);
				View mCellItem;
				mCellItem = mInflater.inflate(R.layout.subform_preview_list_item_values, null);
				TextView mCaption1 = (TextView)mCellItem.findViewById(R.id.TableItemCellCaption);
				TextView mCaption1AdditionalInfos = (TextView)mCellItem.findViewById(R.id.TableItemCellCaptionAdditionalInfos);
				LinearLayout mCaption1AdditionalInfosContainer = (LinearLayout) mCellItem.findViewById(R.id.TableItemCellCaptionAdditionalInfosContainer);
				mCaption1.setText(captionList[i].caption);

				TextView mValue = (TextView)mCellItem.findViewById(R.id.TableItemCellValue);

				if (
						(
							subformRow[i].type.equals("photo")
							|| subformRow[i].type.equals("paint")
							|| subformRow[i].type.equals("signature")
							|| subformRow[i].type.equals("fixed_image")
						) && subformRow[i].value != null && !subformRow[i].value.isEmpty()){
					HorizontalScrollView hsv = (HorizontalScrollView) mInflater.inflate(R.layout.image_horizontal_slider, null);
					// The value is a ';'-separated list of media names. For example, a photo value
					// "a;b" becomes "<medias dir>/a.jpg;<medias dir>/b.jpg" in valuesPath.
					// fixed_image names get no ".jpg" suffix.
					String[] valsStr = subformRow[i].value.split(";");
					LinearLayout imagecontainerlayout = (LinearLayout) hsv.findViewById(R.id.image_container);
					File newDir = mContext.getDir("medias", Context.MODE_PRIVATE);

					// Create list of images path to display images when zooming.
					String valuesPath = "";
					for (int imgCount = 0; imgCount < valsStr.length; imgCount++)
					{
						valuesPath += newDir + File.separator + valsStr[imgCount];
						if(!subformRow[i].type.equals("fixed_image") ){
							valuesPath += ".jpg";
						}
						if(imgCount < valsStr.length - 1)
						{
							valuesPath += ";";
						}
					} // end for

					for (int imgCount = 0; imgCount < valsStr.length; imgCount++)
					{
						Bitmap imageBitmap = PelleFenLibrary.displayXmlImage(mContext,i,valsStr[imgCount]);
						LinearLayout thumbnailLayout = (LinearLayout) mInflater.inflate(R.layout.image_thumbnail, null);

						ImageView imageview = (ImageView)thumbnailLayout.findViewById(R.id.imageView);
						int imgSize = PelleFenLibrary.getDimInInt(mContext, R.dimen.itemImgSize);
						imageview.setLayoutParams(new LinearLayout.LayoutParams(imgSize,imgSize));
						imageview.setImageBitmap(imageBitmap);
						// Each thumbnail is given the full path list and its own index, so a click
						// can open that image among all images in the cell.
						imageview.setOnClickListener(new OnImageViewCliskListener(mContext, valuesPath, imgCount));

						imagecontainerlayout.addView(thumbnailLayout);
					}
					mValue.setVisibility(View.GONE);
					LinearLayout mValueContainer = (LinearLayout) mCellItem.findViewById(R.id.TableItemCellValueContainer);
					mValueContainer.addView(hsv);

					// The count badge shows the number of names, for example " [ 2 ]". It is
					// hidden when the split yields no names.
					if(valsStr.length == 0)
					{
						mCaption1AdditionalInfosContainer.setVisibility(View.GONE);
						mCaption1AdditionalInfos.setVisibility(View.GONE);
					}
					else
					{
						mCaption1AdditionalInfosContainer.setVisibility(View.VISIBLE);
						mCaption1AdditionalInfos.setVisibility(View.VISIBLE);
						mCaption1AdditionalInfos.setText(" [ " + valsStr.length + " ]");
					}
				}
				else if (subformRow[i].type.equals("signature") && (subformRow[i].value == null || subformRow[i].value.isEmpty())){
					mValue.setText("");
				}
				else{
					// For all other cells, the cell's caption field is what is shown as the value.
					mValue.setText(subformRow[i].caption);
				}
				header.addView(mCellItem);
			}
		}
		return header;
	}

	/**
	 * Reports 0 as the data start index to SubformLinesAdapter.
	 */
	@Override
	protected int getDataStartIndex(){
		return 0;
	}
}
