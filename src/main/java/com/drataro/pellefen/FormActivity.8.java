/*
 * Keeps the line items of a form's subforms, checks subform lines for empty required fields and
 * adds or replaces a subform line in a shared list and in two list adapters. checkSubformLine
 * reads the XML of the lines. displayResult builds header rows plus one row per item and routes
 * them by the current tab. The fields positionRowUpdated, subformRowPositionVisible and
 * mTabHostTabEDitTrigger choose between adding and replacing and pick the adapter position.
 * nbSignaturesSubform keeps a running count of filled signature items across these calls.
 */
package com.drataro.pellefen;
import android.annotation.TargetApi;
import android.content.Context;
import android.location.LocationListener;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.widget.Toast;
import com.drataro.pellefen.adapters.SubFormListViewAdapter;
import com.drataro.pellefen.adapters.SubformLinesAdapter;
import com.drataro.pellefen.utilities.DrataroLibrary;
import com.drataro.pellefen.utilities.Verification;
import com.pellefen.models.RowItem;
import com.pellefen.models.RowSubform;
import com.pellefen.models.SubformSingleton;
import java.util.ArrayList;
import org.w3c.dom.Document;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FormActivity extends FragmentActivity implements LocationListener {

    private FragmentTabHost mTabHost;
    private ArrayList<RowItem> listRowItem = new ArrayList<RowItem>();    // Liste des elements du formulaire
    /**
     * One item list per subform; checkSubformLine reads the list at index i, so i must be a valid
     * index here.
     */
    private ArrayList<ArrayList<RowItem>> listRowItemSubform = new ArrayList<ArrayList<RowItem>>(); // Idem pour les sous-formulaires
    /**
     * -1 means displayResult adds a new line; any other value is the index that gets replaced in
     * SubformSingleton's valueSubformToDisplay.
     */
    private int positionRowUpdated = -1; // position du libelle de texte de la ligne du sous formulaire modifiee
    private int prevNbSignatures = 0; // nombre de signatures
    /**
     * Running count of non-empty signature items over the subform lines shown; displayResult adds
     * to it and corrects it when a line is replaced.
     */
    private int nbSignaturesSubform = 0;
    private int subformRowPositionVisible = -1;
    public Context activityContext;
    public SubFormListViewAdapter subformListAdapter; // Liste des sous-formulaires ajoutés
    public SubformLinesAdapter subformLinesAdapter; // Liste des sous-formulaires ajoutés
    /**
     * -1 when no edit is pending; the value 1 shifts the adapter positions used when a line is
     * replaced.
     */
    private int mTabHostTabEDitTrigger = -1; // Retiens le cliquage de "editer" dans la listView des sous formulaires

    /**
     * Stops at the first required item whose field is empty and not hidden in at least one line,
     * and puts the item caption, the matching line count and the subform name into the message. If
     * the XML does not parse, the loop never runs and the Verification is returned as it was
     * constructed.
     */
    private Verification checkSubformLine(int i, String xml, String subformName){

        Verification ret = new Verification();
        int sizeLenghtItem = listRowItemSubform.get(i).size();
        // The xml may hold several sibling line elements, so a single root is wrapped around them
        // to give a parseable document that the XPath paths can start from.
        String xmlLineEntete = "<dummy>" + xml + "</dummy>";    // Don't forget the dummy!
        Document xmlDocument = DrataroLibrary.getDocumentXml(xmlLineEntete);

        for (int x = 0; (x < sizeLenghtItem)&&(!ret.error)&&(xmlDocument != null); x++) {

            RowItem rrItem = (RowItem) listRowItemSubform.get(i).get(x).clone(); // On clone l'objet sinon il utilise une réference

            // On regarde si c'est requis et on l'affiche
            if (rrItem.required) {

                // Un noeud required correspond à un champ ayant une valueur vide et ayant un @hidden = false
                final String xpathRequired = "/dummy/line[" + rrItem.id + "=\"\" and " + rrItem.id + "/@hidden=\"false\""+ "]";
                // For a required item with id "name" the path is /dummy/line[name="" and
                // name/@hidden="false"]; if two lines match, nbRequired is 2 and that count goes
                // into the message.
                final int nbRequired = DrataroLibrary.getNodeList(xmlDocument, xpathRequired).getLength();
                if (nbRequired > 0) {
                    ret.error = true;
                    ret.errorMessage = String.format(getString(R.string.forget_required_field_in_subform), rrItem.caption, String.valueOf(nbRequired), subformName);
                }
            }
        }
        return ret;
    }
    
    /**
     * Ajoute ou met à jour une ligne de sous formulaire dans la liste
     *
     * @param xml : contenu du sous formulaire (balise line)
     */
    private void displayResult(ArrayList<RowItem> listItemToHide, boolean isModeAppend, String xml, String subformName){

        // On créé un tableau contentant les elements de la ligne
        int sizeItemToHide = listItemToHide.size();
        // Holds cloned items, so later edits to listItemToHide do not change the copy stored in
        // the singleton.
        final ArrayList<RowItem> listRowItemSubformLine = new ArrayList<RowItem>();
        int sectionTotalEnteteId = 3;

        // Tab indexes above 1 are all treated as 2; tab 0 updates both adapters, tab 1 only the
        // lines adapter and tab 2 only the list adapter.
        int currentTab = 0;
        if(mTabHost.getCurrentTab() == 0){
            currentTab = 0;
        }
        else if(mTabHost.getCurrentTab() == 1){
            currentTab = 1;
        }
        else{
            currentTab = 2;
        }

        // Gestion des signatures
        // Si on est en modification (pas en ajout) il faut ajuster le nombre de signatures
        if(positionRowUpdated != -1){
            // Removes the signatures of the line being replaced before this line's signatures are
            // counted below; with a count of 3, an old line holding 1 and a new line holding 2,
            // the result is 3 - 1 + 2 = 4.
            nbSignaturesSubform -= prevNbSignatures;
        }
        // Slots 0 to 2 are header or hidden rows, so item k goes to slot k + 3.
        RowSubform[] arrayRowAdapteur = new RowSubform[sizeItemToHide + sectionTotalEnteteId]; // len + 3 car il y a 3 entetes
        RowSubform[] arrayRowFormRttListViewAdapteur = new RowSubform[sizeItemToHide + sectionTotalEnteteId]; // idem mais pour un adapteur different (passage de valeur par reference)
        // Each array gets its own header objects because the list adapter's headers are changed
        // below; the item rows from slot 3 onward are the same objects in both arrays.
        arrayRowAdapteur[0] = new RowSubform(false, "_", "#", subformName);  // entete du sous formulaire
        arrayRowFormRttListViewAdapteur[0] = new RowSubform(false, "_", "#", subformName);  // entete du sous formulaire
        arrayRowAdapteur[1] = new RowSubform(false, "_", "xml", xml); // ligne cachée
        arrayRowFormRttListViewAdapteur[1] = new RowSubform(false, "_", "xml", xml); // ligne cachée
        arrayRowAdapteur[2] = new RowSubform(false, "_", "#", subformName);  // second entete du sous formulaire
        arrayRowFormRttListViewAdapteur[2] = new RowSubform(false, "_", "#", subformName);  // second entete du sous formulaire
        for (int iItemHiden = 0; iItemHiden < sizeItemToHide; iItemHiden++) {
            listRowItemSubformLine.add((RowItem) listItemToHide.get(iItemHiden).clone()); // On clone l'objet sinon il utilise une réference (deep copy)
            String li_infos = getSubforItemValueToDisplay(listItemToHide.get(iItemHiden));
            RowSubform rttLi = new RowSubform(false,
                    listRowItem.get(iItemHiden).id,
                    listRowItem.get(iItemHiden).type,
                    li_infos,
                    listItemToHide.get(iItemHiden).value,
                    (listItemToHide.get(iItemHiden).hidden != null ? listItemToHide.get(iItemHiden).hidden : false));
            rttLi.subType = listRowItem.get(iItemHiden).subtype;
            Log.w("drataro_amah", " on start listView li_infos : value = " + listRowItem.get(iItemHiden).value + " id = " + listRowItem.get(iItemHiden).id + " caption = " + listRowItem.get(iItemHiden).caption);
            arrayRowAdapteur[iItemHiden + sectionTotalEnteteId] = rttLi;
            arrayRowFormRttListViewAdapteur[iItemHiden + sectionTotalEnteteId] = rttLi;
            Log.w("drataro_amah", " on start listView line_infos : value = " + rttLi.value);
            // Only a signature item with a non-empty value is counted.
            if("signature".equals(listItemToHide.get(iItemHiden).type) && listItemToHide.get(iItemHiden).value != null && listItemToHide.get(iItemHiden).value.length() > 0){
                nbSignaturesSubform += 1;
            }

        }
        // On soustrait l'indice de comptage car en realité c'est : arrayRow.length -1
        arrayRowFormRttListViewAdapteur[0].caption = "" + (Integer.parseInt(arrayRowFormRttListViewAdapteur[0].caption)-1);
        arrayRowFormRttListViewAdapteur[2].caption = "" + (Integer.parseInt(arrayRowFormRttListViewAdapteur[2].caption)-1);
        int tabFormListRandf = 0;
        // When adding, isModeAppend only decides whether the line is stored in the singleton; the
        // adapters receive the rows either way.
        if(positionRowUpdated == -1) { // L'utilisateur a ajouté un élément
            if(isModeAppend){
                SubformSingleton.getInstance().valueSubformToDisplay.add(listRowItemSubformLine);
            }

            if(currentTab == 0 || currentTab == 1){
                if(subformLinesAdapter != null){ // On ajoute l'element dans l'adapteur
                    subformLinesAdapter.addItem(arrayRowAdapteur);
                }
            }
            if(currentTab == 0 || currentTab == 2) {
                if(subformListAdapter != null) { // On ajoute l'element dans l'adapteur
                    subformListAdapter.addItem(arrayRowFormRttListViewAdapteur); // On ajoute
                }
            }

            // The confirmation toast shows only when an edit is pending, and the trigger is then
            // cleared.
            if(mTabHostTabEDitTrigger > -1){ // Cas dans le cas l'utilisateur clique sur "editer" dans la listView
                Toast.makeText(activityContext, R.string.saved, Toast.LENGTH_SHORT).show();
                mTabHostTabEDitTrigger = -1;
            }
        }
        else{ // L'utilisateur a modifie un élément
            // positionRowUpdated must be a valid index of valueSubformToDisplay, or set throws.
            SubformSingleton.getInstance().valueSubformToDisplay.set(positionRowUpdated, listRowItemSubformLine);

            if(subformLinesAdapter != null){
                // With subformRowPositionVisible at 4, the lines adapter updates row 5 and the
                // list adapter row 4; when the trigger is 1 they update rows 4 and 3.
                int positionRowUpdatedLinesSubform = subformRowPositionVisible + 1; // car le header des sous-formulaires en plus
                if(mTabHostTabEDitTrigger == 1){
                    positionRowUpdatedLinesSubform = subformRowPositionVisible;
                }

                subformLinesAdapter.updateItem(positionRowUpdatedLinesSubform, arrayRowAdapteur);
            }
            if(subformListAdapter != null){
                tabFormListRandf = subformRowPositionVisible;
                if(mTabHostTabEDitTrigger == 1){
                    tabFormListRandf = subformRowPositionVisible-1;
                }
                subformListAdapter.updateItem(tabFormListRandf, arrayRowFormRttListViewAdapteur);
            }

            // The trigger is cleared after every replacement so that the next call does not reuse
            // the shifted positions.
            mTabHostTabEDitTrigger = -1;
            Toast.makeText(activityContext, R.string.saved, Toast.LENGTH_SHORT).show();
            enableMTabHostViewTab(true);
        }

    }

}
