package com.drataro.pellefen;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.shapes.RectShape;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.drataro.pellefen.utilities.BottomBorderDrawable;
import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.drataro.pellefen.utilities.SelectSingleton;
import com.pellefen.models.RowItem;
import com.pellefen.models.SubformSingleton;
import com.pellefen.models.UserRef;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(11)
public class FormActivity extends FragmentActivity implements LocationListener {
	private ArrayList<RowItem> listRowItem = new ArrayList<RowItem>();
	private Map<String, RowItem> mapListRowItem = new HashMap<String, RowItem>();
	
	
	private boolean formIsPreview = false; //le formulaire n'est pas sous forme preview
	
	
	public Context activityContext;
	private String theme;
	
	public static int backgroundColor;
	
	private HashMap<String, String> hashItemValue = new HashMap<String, String>();
	
	private ImageView constructItemAttachedValue(int id, int index){

    int itemImgDim = PelleFenLibrary.getDimInInt(activityContext, R.dimen.itemImgSize);
    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(itemImgDim, itemImgDim);
    param.addRule(RelativeLayout.CENTER_HORIZONTAL);
    param.addRule(RelativeLayout.CENTER_VERTICAL);


    ImageView newImageView = new ImageView(this);
    newImageView.setLayoutParams(new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER));
    newImageView.setId(id);
    newImageView.setTag("iv"+index);
    
    int defaultArrowHereResource = getImageResourceWhenNoPhoto(); 
    newImageView.setImageResource(defaultArrowHereResource);

    return newImageView;
    
	}
	
	
	private ImageView constructItemImageValueMultiple(int id, int index, String imageName){
		
		int img_id = getResources().getIdentifier(imageName, "drawable", this.getPackageName());
		
		
		int itemImgDim = PelleFenLibrary.getDimInInt(activityContext, R.dimen.itemImgSize);
    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(itemImgDim, itemImgDim);
    
    ImageView newImageView = new ImageView(this);
    newImageView.setLayoutParams(param);
    newImageView.setId(id);
    newImageView.setTag("iv"+index);
    
    if(theme.equals("old") || theme.equals("vintage"))
	    newImageView.setImageResource(img_id);
    else{
    	int defaultArrowHereResource = getImageResourceWhenNoPhoto(); 
    	newImageView.setImageResource(defaultArrowHereResource);
    }

    return newImageView;
    
	}
	
	
	
	 /* Builds the SQL condition on the external_lists table from a JSON filter definition of the form
	  * {"op": "AND|OR", "content": [{"op": ..., "list_attribute": "{type, value}", "filter_trigger": "{type, value}"}, ...]} */
	 public  String renderListFiltgeringConditions(String theItemId, String theListId, String listFiteringConditionsString) {
		 
			String queryConditions = "";
		
		try {
			JSONObject listFiteringConditions = new JSONObject(listFiteringConditionsString);
			
			String op = listFiteringConditions.optString("op");
			String conditionsContent = listFiteringConditions.optString("content");
			and_block :
			{
				if(op == null || op.equals(""))
					break and_block;
				if(!op.trim().equalsIgnoreCase("AND") && !op.trim().equalsIgnoreCase("OR"))
					break and_block;
				op = op.trim();
				if(conditionsContent == null || conditionsContent.equals(""))
					break and_block;
		
				JSONArray listFiteringConditionsJsonArray = new JSONArray(conditionsContent);
				
				for(int i=0; i < listFiteringConditionsJsonArray.length(); i++)
				{	
					try 
					{
						/*1-filteringOperator*/ 
						JSONObject jsonObjet = listFiteringConditionsJsonArray.getJSONObject(i);
						String filteringOperator = jsonObjet.getString("op");
						
						/*2-listField*/
						String listField = jsonObjet.getString("list_attribute");
						
						/*3-filterTrigger*/
						String filterTriggerJson = jsonObjet.getString("filter_trigger");
						
						try 
						{
							JSONObject listFieldJSONObject = new JSONObject(listField);
							JSONObject filterTriggerJSONObject = new JSONObject(filterTriggerJson);
		
							String listFieldName =  "";
							String v = "";
							String queryTriggerValues =  "";
							
							
							if(listFieldJSONObject.getString("type").equals("REF"))
							{
								v = listFieldJSONObject.getString("value");
								if(!v.equals(""))
								{
									listFieldName = "ref_code"+(Integer.parseInt(v) - 1);
									/*L'action continue si le champ filtre (représenté par la réference) existe dans la liste externe de l'application 
									 * Sinon l'action est annulée*/
									if(!PelleFenLibrary.fieldExists(activityContext, "external_lists", listFieldName))
									{
										Log.i("drataro_amah", "in formActivity "+listFieldName+" doesnt exist ");
										continue;
									}
									Log.i("drataro_amah", "in formActivity "+listFieldName+" exist ");
									
									
								}
									
							}
							else if(listFieldJSONObject.getString("type").equals("CODE"))
							{
								listFieldName = "code";
								
								/*L'action continue si le champ filtre (représenté par le code) existe dans la liste externe de l'application 
								 * Sinon l'action est annulée*/
								if(!PelleFenLibrary.fieldExists(activityContext, "external_lists", listFieldName))
								{
									Log.i("drataro_amah", "in formActivity filtering code type "+listFieldName+" doesnt exist ");
									continue;
								}
								Log.i("drataro_amah", "in formActivity finltering code type "+listFieldName+" exist ");
							}
							else if(listFieldJSONObject.getString("type").equals("PATH"))
							{
								v = listFieldJSONObject.getString("value");
								if(!v.equals(""))
								{
									listFieldName = "code"+Integer.parseInt(v);
									
									/*L'action continue si le champ filtre (représenté par la référence-chemin) existe dans la liste externe de l'application 
									 * Sinon l'action est annulée*/
									if(!PelleFenLibrary.fieldExists(activityContext, "external_lists", listFieldName))
									{
										Log.i("drataro_amah", "in formActivity filtering code type code doesnt exist ");
										continue;
									}
									Log.i("drataro_amah", "in formActivity finltering pathCode type code exist ");
								}
			
							}
							else
								continue;

							boolean filterTriggerTypeudffived = false;
							if(filterTriggerJSONObject.getString("type").equals("FIELD"))
							{
								Log.i("drataro_amah", "in formActivity filterTrigger type = FIELD ");
								/*on a 1 seul champ qui declenche le filtrage de la liste externe
								  L'identifiant du champ avec lequel se declenche le filtrage porte le nom k*/
				
								String k = filterTriggerJSONObject.getString("value");
								String k_value = this.hashItemValue.get(k);
								RowItem k_RowItem= null;
								if(this.mapListRowItem.containsKey(k))
									k_RowItem = this.mapListRowItem.get(k);
								else if(SubformSingleton.getInstance().mapListRowItem.containsKey(k))
									k_RowItem = SubformSingleton.getInstance().mapListRowItem.get(k);
								
								if(k_RowItem == null)
									continue;
								else if(k_value == null || k_value.equals(""))
									continue;
								else
								{
									if(k_RowItem.type.equals("checkbox"))
									{		
										if(k_value.equals("true"))
											k_value = "1";
										else if(k_value.equals("false"))
											k_value = "0";
									}
									
									if(k_RowItem.type.equals("select") || k_RowItem.type.equals("choice"))
									{
										String theListItemValue = k_value.replace("\"", "\"\"") ;												
											
										if(k_RowItem.multiple)
										{
											boolean likeOrNotLikeOperator = (filteringOperator.equals("LIKE") || filteringOperator.equals("NOT LIKE"));
											if(filteringOperator.equals("<") || filteringOperator.equals("<=") || filteringOperator.equals(">") || filteringOperator.equals(">="))
												continue; //ie. cette condition n'a pas de sens
											else
											{
												filterTriggerTypeudffived = likeOrNotLikeOperator;
												if(likeOrNotLikeOperator)
													queryTriggerValues = theListItemValue.replace(";", ",");
												else
													queryTriggerValues = theListItemValue.replace(";", "\",\"");
											}
										}
										else{
											queryTriggerValues = theListItemValue;
										}
										
									} 
									else{
										queryTriggerValues = k_value.replace("\"", "\"\"") ;		
									}	
								}
							}
							else if(filterTriggerJSONObject.getString("type").equals("FIXED"))
							{
								Log.i("drataro_amah", "in formActivity filterTrigger type = FIXED ");
								String valueList = filterTriggerJSONObject.getString("value");
								boolean canProceedQuery = false;
								if(valueList != null && !valueList.equals(""))
										canProceedQuery = true;
								
								if(canProceedQuery)
								{
									String[] tabSplit = valueList.split(",");

									int tabSplitLength = tabSplit.length;
									
								
									if(tabSplitLength > 1)
									{
						
										valueList = valueList.replace("\"", "\"\"") ;

										boolean likeOrNotLikeOperator = (filteringOperator.equals("LIKE") || filteringOperator.equals("NOT LIKE"));
										if(filteringOperator.equals("<") || filteringOperator.equals("<=") || filteringOperator.equals(">") || filteringOperator.equals(">="))
											continue; //ie. cette condition n'a pas de sens
										else
										{
											filterTriggerTypeudffived = likeOrNotLikeOperator;
											if(likeOrNotLikeOperator)
												queryTriggerValues = valueList.replace(";", ",");
											else
												queryTriggerValues = valueList.replace(",", "\",\"");
										}
					
									}
									else
									{
										queryTriggerValues = valueList.replace("\"", "\"\"") ;		
			
									}
								}
								else
									continue;
			
							}
							else if(filterTriggerJSONObject.getString("type").equals("SYSTEM"))
							{
								Log.i("drataro_amah", "in formActivity filterTrigger type = SYSTEM ");
								String userRefUniqueId = filterTriggerJSONObject.getString("value");
								boolean canProceedQuery = false, founded = false;
								if(userRefUniqueId != null && !userRefUniqueId.equals(""))
								{
									canProceedQuery = true;
									
								}
								if(canProceedQuery)
								{
									Log.i("drataro_amah", "in formActivity filterTrigger type = SYSTEM, user_ref =  "+userRefUniqueId);
									if(PelleFenLibrary.currentUser != null && PelleFenLibrary.currentUser.userRefs != null)
									{
								
										Iterator<UserRef> itu = PelleFenLibrary.currentUser.userRefs.iterator();
										UserRef userRef = null;
										while (itu.hasNext()) {
											userRef = itu.next();
											Log.i("drataro_amah", "in formActivity filterTrigger currentUser userRef id =  "+userRef.unique_id);
											if(userRef != null &&
												userRef.unique_id != null && userRef.unique_id.equals(userRefUniqueId) &&
												!userRef.value.equals("")){
												queryTriggerValues = userRef.value.replace("\"", "\"\"");
												founded = true;
												break;
											}
										}
									}
									if(!founded)
									{
										continue;
									}
								}
								else
									continue;
							}
							/*Verification des operateurs valables pour le filtre portant sur des valeurs de type numeric telles que <, >, <=, >= */
							if (filteringOperator.equals("<") || filteringOperator.equals("<=") || filteringOperator.equals(">") || filteringOperator.equals(">=")) 
							{
							    	boolean isNumeric = true;
							    	try
										{
							    			Double.parseDouble(queryTriggerValues) ;
										}
							    		catch(NumberFormatException nfe)
										{
							    			isNumeric =  false;
										}
							    	
							    	if(isNumeric == false)
							    	{
							    		Log.i("drataro_amah", "in formActivity queryTriggerValues =  "+queryTriggerValues+" is not number ");
							    		continue;
							    	}
							    }
							
							// the first condition gets no leading AND/OR
							String joinOperator;
							if(queryConditions.equals(""))
								joinOperator = "";
							else
								joinOperator = op;
							
							
							if(filteringOperator.equals("==")){
								queryConditions += " "+joinOperator+" "+listFieldName+" = \""+queryTriggerValues+"\" ";}
							if(filteringOperator.equals("!=")){
								queryConditions += " "+joinOperator+" NOT ("+listFieldName+" = \""+queryTriggerValues+"\") ";}
							if(filteringOperator.equals("<")){
								queryConditions += " "+joinOperator+" "+listFieldName+" < "+queryTriggerValues+" ";}
							if(filteringOperator.equals("<=")){
								queryConditions += " "+joinOperator+" "+listFieldName+" <= "+queryTriggerValues+" ";}
							if(filteringOperator.equals(">")){
								queryConditions += " "+joinOperator+" "+listFieldName+" > "+queryTriggerValues+" ";}
							if(filteringOperator.equals(">="))
								queryConditions += " "+joinOperator+" "+listFieldName+" >= "+queryTriggerValues+" ";
							else if(filteringOperator.equals("LIKE"))
							{
								if(filterTriggerTypeudffived)
								{
									String[] tabSplitLike = queryTriggerValues.split(",");
									if(tabSplitLike != null && tabSplitLike.length > 1)
									{
										for(int k_like=0; k_like < tabSplitLike.length; k_like++)
										{
											String aString = "";
											if(k_like > 0)
												aString +=  " OR ";
											else
												aString +=  " ( ";
																		
											aString += " "+joinOperator+" "+listFieldName+" like \"%"+tabSplitLike[k_like]+"%\" ";
										
											if(k_like == tabSplitLike.length - 1)
												aString +=  " ) ";
											queryConditions += aString;
										}
									}
									else
										queryConditions += " "+joinOperator+" "+listFieldName+" like \"%"+queryTriggerValues+"%\" ";
								}
								else
									queryConditions += " "+joinOperator+" "+listFieldName+" like \"%"+queryTriggerValues+"%\" ";
							}
							else if(filteringOperator.equals("NOT LIKE")){
								if(filterTriggerTypeudffived)
								{
									String[] tabSplitLike = queryTriggerValues.split(",");
									if(tabSplitLike != null && tabSplitLike.length > 1)
									{
										for(int k_not_like=0; k_not_like < tabSplitLike.length; k_not_like++)
										{
											String aString = "";
											if(k_not_like > 0)
												aString +=  " OR ";
											else
												aString +=  " ( ";
																		
											aString += " "+joinOperator+" "+listFieldName+" not like \"%"+tabSplitLike[k_not_like]+"%\" ";
										
											if(k_not_like == tabSplitLike.length - 1)
												aString +=  " ) ";
											queryConditions += aString;
										}
									}
									else
										queryConditions += " "+joinOperator+" "+listFieldName+" not like \"%"+queryTriggerValues+"%\" ";
								}
								else
									queryConditions += " "+joinOperator+" "+listFieldName+" not like \"%"+queryTriggerValues+"%\" ";}
							else if(filteringOperator.equals("IN")){
								queryConditions += " "+joinOperator+" "+listFieldName+" in (\""+queryTriggerValues+"\") ";}
							if(filteringOperator.equals("NOT IN")){
								queryConditions += " "+joinOperator+" "+listFieldName+" not in (\""+queryTriggerValues+"\") ";}

						} 
						catch (JSONException e) 
						{
							Log.i("drataro_amah", "in formActivity renderListFiltgeringConditions failed ");

							e.printStackTrace();
							break and_block;
						}
					} 
					catch (JSONException e1) 
					{
						Log.i("drataro_amah", "in formActivity renderListFiltgeringConditions failed ");

						e1.printStackTrace();
						break and_block;
					}
				}
			}
		}
		catch (JSONException e) {
			Log.i("drataro_amah", "in formActivity renderListFiltgeringConditions failed ");

			e.printStackTrace();
		}

			
			/*L'execution passe alors a l'execution de la recherche de la valeur du champ liée dans la liste préparée
			 *  represenant ainsi la liste liée, se trouvant en base de données sqLite du téléphone
			 *  Les valeurs (code) permmettant de procéder à cette recherche dans la liste liée sont les codes du champ liée dans le formulaire*/
			
			if(queryConditions != null && !queryConditions.equals(""))
			{
				String showSelectedItemQueryCondition = ""; //cette chaine conditionne l'accès au champ de formulaire sur lequel est appliqué le filtre de la liste externe qui lui est liée pour prendre des codes
				
				try
				{
					RowItem theRowItem = null;
					if(this.mapListRowItem.containsKey(theItemId))
						theRowItem = this.mapListRowItem.get(theItemId);
					else if(SubformSingleton.getInstance().mapListRowItem.containsKey(theItemId))
						theRowItem = SubformSingleton.getInstance().mapListRowItem.get(theItemId);
					
					if(theRowItem != null)
			        {
					    String theListItemValues = theRowItem.value;
					    String theListItemValuePath = theRowItem.pathValue;									    
					    Log.i("drataro_amah", "in formActivity filtering field.value =  " + theListItemValues);
					    Log.i("drataro_amah", "in formActivity filtering field.valuePath =  " + theListItemValuePath);

					    if(theRowItem.multiple && !theListItemValues.equals(""))
						{
							String[] theListItemValuesTab = theRowItem.value.split(";");
							String[] theListItemValuePathTab = theListItemValuePath.split(";");
							if(theListItemValues != null && !theListItemValues.equals(""))
							{
								showSelectedItemQueryCondition = "";
								for(int i=0; i < theListItemValuePathTab.length; i++){
									String[] theListItemValuePathSplit = theListItemValuePathTab[i].split("\\|"); //par exemple APPLE|1|20 par exemple venant de l'utilisateur
									Log.i("drataro_amah", "in formActivity filtering theListItemValuesTab[j] =  " + theListItemValuePathTab[i]);
									
									if(i > 0) showSelectedItemQueryCondition += " OR ";
									
									{
										String theListItemValue = theListItemValuesTab[i];
										if(theListItemValue != null){
											theListItemValue = theListItemValue.replaceAll("\"","\"\"");
											showSelectedItemQueryCondition += " ( code=\""+theListItemValue+"\" ";
	
										}
									}
										
									if(theListItemValuePath != null && !theListItemValuePath.equals(""))
									{
										for(int k=0; k < theListItemValuePathSplit.length; k++)
										{
											showSelectedItemQueryCondition += " AND ";
											String theListItemPathValue = theListItemValuePathSplit[k];
											if(theListItemPathValue != null){
												theListItemPathValue = theListItemPathValue.replaceAll("\"","\"\"");
												showSelectedItemQueryCondition += " code"+(k+1)+"=\""+theListItemPathValue+"\"" ;
											}
										}
									}					
						
									if(!showSelectedItemQueryCondition.equals(""))
										showSelectedItemQueryCondition += ")";
								
								}
							}
						}
						else if(theRowItem.value!= null && !theRowItem.value.equals("")){
							String[] theListItemValuePathTab = theListItemValuePath.split("\\|");
							String theListItemValue = theRowItem.value;
							if(theListItemValue != null){
								theListItemValue = theListItemValue.replaceAll("\"","\"\"");
								showSelectedItemQueryCondition = "  code=\""+theListItemValue+"\" ";
							}
							
							Log.i("drataro_amah", "in formActivity filtering theListItemValuePath =  " + theListItemValuePath);
							if(theListItemValuePath != null && !theListItemValuePath.equals(""))
							{							
								for(int k=0; k < theListItemValuePathTab.length; k++)
								{
									showSelectedItemQueryCondition += " AND ";
									String theListItemPathValue = theListItemValuePathTab[k];
									if(theListItemPathValue != null){
										theListItemPathValue = theListItemPathValue.replaceAll("\"","\"\"");
										showSelectedItemQueryCondition += " code"+(k+1)+"=\""+theListItemPathValue+"\"" ;
									}
								}
							}
						}
			        }
				
					if((!theRowItem.value.equals("")) && (theRowItem.value.length() != 0))
					{
						Log.i("drataro_amah", "in formActivity filtering theListItemValues.length()  =  " + theRowItem.value.length() + "theListItemValues = "+theRowItem.value);
						queryConditions = " ( "+queryConditions+" ) OR ("+showSelectedItemQueryCondition+") ";
					}
					Log.i("drataro_amah", "in formActivity queryCondition = " + queryConditions);
				}
				catch (Exception e) {
					Log.i("drataro_amah", "in formActivity queryCondition not null && showSelectedItemQueryCondition failed ");
				}
			}
	
		Log.i("drataro_amah", "in formActivity final queryCondition = " + queryConditions);
		return queryConditions;
		
	
	}
	
	
	private void initAndStartIntentForTextareaSelectText(int thePosition, Class destClass, int typeModification){
		
		try
		{
			RowItem theRowItem = (RowItem) listRowItem.get(thePosition).clone();
			Bundle extras = new Bundle();
			extras.putInt("position", thePosition);
			extras.putBoolean("formIsPreview", this.formIsPreview);
			
			if(theRowItem.type.equals("textarea")){
				extras.putString("caption", theRowItem.caption);
				extras.putString("value", theRowItem.value);
				extras.putString("auto_format", theRowItem.auto_format);
				extras.putBoolean("canUpdateItem", this.canUpdateItem(false, theRowItem.read_only_for_modification));
			}
			else{
				
				SelectSingleton.getInstance().currentTitle = theRowItem.caption;
				SelectSingleton.getInstance().currentMultiple = theRowItem.multiple;
				SelectSingleton.getInstance().currentSearch = "";
				SelectSingleton.getInstance().currentLevel = 1;
				SelectSingleton.getInstance().currentPath = "";
				SelectSingleton.getInstance().selectRowItem = (RowItem) theRowItem.clone();  
				PelleFenLibrary.initSelectSingletonValues(theRowItem.value, theRowItem.pathValue, theRowItem.columns);
				
				if(theRowItem.type.equals("select")){
					if(!(theRowItem.list_items_filters_json == null || theRowItem.list_items_filters_json.equals("")))
					{
						String queryCondition = "";
						try {		    	 
							queryCondition = this.renderListFiltgeringConditions(theRowItem.id, theRowItem.listId, theRowItem.list_items_filters_json);
							extras.putString("listFiteringQueryCondtions", queryCondition);
						} 
						catch (Exception e) 
						{
						}
						extras.putString("listFiteringQueryCondtions", queryCondition);
					}
				}
				
			}
			
			Intent intent = new Intent(this, destClass);
			intent.putExtras(extras);

			if(!formIsPreview)
				startActivityForResult(intent, typeModification);
			else
				startActivity(intent);
		}
		catch (Exception e) {  
			 e.printStackTrace();
		}
		
	} 
	
	
	
	private BottomBorderDrawable getBackgroundItemDrawable(){
		
		RectShape borderShape = new RectShape();
		return new BottomBorderDrawable(borderShape, backgroundColor, 0xFF393A3B, 1, false, false, true, true);

	}

}
