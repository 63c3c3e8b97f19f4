/*
 * Holds the signed-in user's profile, session token, display colours and theme, licence and
 * app-version notices, rating-prompt state and user references. save writes them to the app's
 * shared preferences through putOnEditor, and refreshFromLocalSave reads them back through
 * refreshFromEditor, which supplies a default for each absent key. getUserfRefValues and toString
 * expose the references' values and a text dump.
 */
package com.pellefen.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.drataro.pellefen.utilities.DrataroLibrary;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserModel {

    private static final String LOG_TAG = "UserModel";

    public String lastName;

    public String firstName;

    public Long customerId;

    public Long userId;

    public String endTime;

    public String displayLogo;

    public int backgroundColor;

    public int textColor;

    public String token;

    public String expireDateToken;

    public boolean userColorAreDefined;

    public int customerBackgroundColor;

    public int customerTextColor;

    public boolean userCanRateApp = false;
    public boolean userCanRateAppLocal = false;
    public Date userCanRateAppLocalReminderDate = null;
    /**
     * These two limits are neither saved nor restored by the preference methods here, so they keep
     * these defaults unless a caller sets them.
     */
    public int maxDataEntryDurationToLaunchRatingProcess = 15;    // Nb de saisie d' enregistrements mininum pour déclencher la demande de notation de l' app
    public int minReminderIntervalTolaunch = 7;                   // Nb de jours mini devant s' écouler si choix remind me later
    public RatingModel lastRating = null;


    public String theme;

    public String serverTheme;

    public boolean forceStyle;
    public boolean displayMessageLicense;
    public String suspendedLicenseMessage;
    public int suspendedLicenseMessageDelay;


    public boolean newAppVersion;
    public String newAppVersionName;

    public boolean isAdmin;

    public String classClosed;

    public String reason;

    public int state;

    public String login;

    public String password;

    public String globalCode;

    public String usersList;

    /**
     * Starts empty rather than null, so toString and getUserfRefValues can iterate it without a
     * check.
     */
    public List<UserRef> userRefs = new ArrayList<>();


    public UserModel(){
        Log.w(LOG_TAG, " creation instance userModel ");
    }

    public void save(Context context){
        putOnEditor(context);
    }

    public void refreshFromLocalSave(Context context){
        refreshFromEditor(context);
    }

    /**
     * Reads back what putOnEditor saved.
     */
    public void refreshFromEditor(Context context){
        SharedPreferences prefs = DrataroLibrary.getSharedPreferences(context);

        lastName = prefs.getString("lastName", "");
        firstName = prefs.getString("firstName", "");
        // Both ids read back as 0 when they were never saved.
        customerId = prefs.getLong("customerId", 0);
        userId = prefs.getLong("userId", 0);
        endTime = prefs.getString("endTime", null);
        usersList = prefs.getString("usersList", "");
        displayLogo = prefs.getString("displayLogo", "N");
        // Colours are stored as longs and narrowed back to int. Saving sign-extends the int, so
        // the cast restores it exactly, and the default 0XFFFFFFFF, an int literal equal to -1,
        // widens to -1L and casts back to opaque white.
        backgroundColor = (int) prefs.getLong("backgroundColor", 0XFFFFFFFF);
        userColorAreDefined = prefs.getBoolean("userColorAreDefined", false);
        textColor = (int) prefs.getLong("textColor", 0XFF000000);
        token = prefs.getString("token", "");
        expireDateToken = prefs.getString("expireDateToken", null);
        theme = prefs.getString("theme", "green");
        serverTheme = prefs.getString("serverTheme", null);
        forceStyle = prefs.getBoolean("forceStyle", false);
        displayMessageLicense = prefs.getBoolean("displayMessageLicense", false);
        suspendedLicenseMessage = prefs.getString("suspendedLicenseMessage", "");
        suspendedLicenseMessageDelay = prefs.getInt("suspendedLicenseMessageDelay", 0);
        isAdmin = prefs.getBoolean("isAdmin", false);
        newAppVersion = prefs.getBoolean("newAppVersion", false);
        newAppVersionName = prefs.getString("newAppVersionName", "");
        classClosed = prefs.getString("classClosed", "");
        // The state is kept under the key "userState" as a long, not under its field name.
        state = (int) prefs.getLong("userState", 0);
        reason = prefs.getString("reason", "");
        login = prefs.getString("login", "");
        password = prefs.getString("password", "");
        globalCode = prefs.getString("globalCode", "");
        userCanRateApp = prefs.getBoolean("userCanRateApp", false);
        userCanRateAppLocal = prefs.getBoolean("userCanRateAppLocal", false);
        try {
            // The date uses the pattern yyyy/MM/dd HH:mm:ss. When the key is absent, the empty
            // string fails to parse and the catch leaves the field null, which matches putOnEditor
            // removing the key for a null date.
            userCanRateAppLocalReminderDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(prefs.getString("userCanRateAppLocalReminderDate", ""));
        } catch (Exception e) {
            userCanRateAppLocalReminderDate = null;
        }
        // lastRating is replaced only when a saved rating exists; otherwise it keeps whatever it
        // held before the refresh.
        if (prefs.contains("lastRating")) {
            lastRating = new RatingModel();
            lastRating.initFromJsonString(prefs.getString("lastRating", ""));
        }
        // Customer colours are restored only when the flag says they were defined, mirroring
        // putOnEditor; otherwise the fields keep their previous values.
        if (userColorAreDefined) {
            customerBackgroundColor = (int) prefs.getLong("customerBackgroundColor", 0XFF000000);
            customerTextColor = (int) prefs.getLong("customerTextColor", 0XFFFFFFFF);
        }
    }


    /**
     * Every field goes into one editor, and the editor is committed synchronously at the end; a
     * null string removes its key.
     */
    public void putOnEditor(Context context){
        SharedPreferences prefs = DrataroLibrary.getSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();


        editor.putString("lastName", lastName);
        editor.putString("firstName", firstName);
        editor.putLong("customerId", customerId);
        editor.putLong("userId", userId);
        editor.putString("endTime", endTime);
        editor.putString("usersList", usersList);
        editor.putString("displayLogo", displayLogo);
        editor.putLong("backgroundColor", backgroundColor);
        editor.putBoolean("userColorAreDefined", userColorAreDefined);
        editor.putLong("textColor", textColor);
        editor.putString("token", token);
        editor.putString("expireDateToken", expireDateToken);
        editor.putString("theme", theme);
        editor.putString("serverTheme", serverTheme);
        editor.putBoolean("forceStyle", forceStyle);
        editor.putBoolean("displayMessageLicense", displayMessageLicense);
        editor.putString("suspendedLicenseMessage",suspendedLicenseMessage );
        editor.putInt("suspendedLicenseMessageDelay", suspendedLicenseMessageDelay);
        editor.putBoolean("isAdmin", isAdmin);
        editor.putBoolean("newAppVersion", newAppVersion);
        editor.putString("newAppVersionName", newAppVersionName);
        editor.putString("classClosed", classClosed);
        editor.putLong("userState", this.state);
        editor.putString("reason", this.reason);
        editor.putString("login", login);
        editor.putString("password", password);
        editor.putString("globalCode", globalCode);
        editor.putBoolean("userCanRateApp", userCanRateApp);
        editor.putBoolean("userCanRateAppLocal", userCanRateAppLocal);
        // Formatting uses the same pattern that refreshFromEditor parses, so the date round-trips
        // to the second and loses its milliseconds.
        if (userCanRateAppLocalReminderDate != null){
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                editor.putString("userCanRateAppLocalReminderDate", sdf.format(userCanRateAppLocalReminderDate));
            }catch (Exception e){

            }
        } else {
            editor.remove("userCanRateAppLocalReminderDate");
        }

        if (lastRating != null && !lastRating.equals("") && !lastRating.equals("[]")){
            try{
                // A failure in parseToJsonString is swallowed, leaving any previously saved rating
                // in place.
                editor.putString("lastRating", lastRating.parseToJsonString());
            }catch(Exception e){

            }
        }



        if (this.userColorAreDefined) {
            editor.putLong("customerBackgroundColor", customerBackgroundColor);
            editor.putLong("customerTextColor", customerTextColor);

        }

        if (this.userRefs != null) {

            for (UserRef userRef : userRefs) {

                // Each reference's value is stored under its own unique_id as the key;
                // refreshFromEditor does not read these keys back.
                editor.putString(userRef.unique_id, userRef.value);

            }
        }



        // Each save also clears formSent and resets the sending and receiving flags.
        editor.putString("formSent", "");
        editor.putBoolean("isSending", false);
        editor.putBoolean("isReceiving", false);
        editor.commit();

        Log.w(LOG_TAG, "UserModel put On Editor : done ! ");

    }

    /**
     * Returns the values of references whose caption is non-null, in list order; an empty list
     * gives an empty array.
     */
    public String[] getUserfRefValues (){
        List<String> listUserRefValues = new ArrayList<>();
        String[] listUserRef;
        for (UserRef userRef : this.userRefs){

            if (userRef.caption!= null) {
                listUserRefValues.add(userRef.value);

            }
        }
        listUserRef = listUserRefValues.toArray(new String[0]);
        return listUserRef;

    }


    @Override
    public String toString(){

        String userModelInfos = " UserModel : { ";

        userModelInfos += " lastName : " + lastName + " , ";
        userModelInfos += " firstName : " + firstName + " , ";
        userModelInfos += " customerId : " + customerId + " , ";
        userModelInfos += " userId : " + userId + " , ";
        userModelInfos += " endTime : " + endTime + " , ";
        userModelInfos += " userCanRateApp : " + userCanRateApp + " , ";
        userModelInfos += " usersList : " + usersList + " , ";
        userModelInfos += " displayLogo : " + displayLogo + " , ";
        userModelInfos += " backgroundColor : " + backgroundColor + " , ";
        userModelInfos += " textColor : " + textColor + " , ";
        userModelInfos += " token : " + token + " , ";
        userModelInfos += " expireDateToken : " + expireDateToken + " , ";
        userModelInfos += " theme : " + theme + " , ";
        userModelInfos += " serverTheme : " + serverTheme + " , ";
        userModelInfos += " forceStyle : " + forceStyle + " , ";
        userModelInfos += " displayMessageLicense : " + displayMessageLicense + " , ";
        userModelInfos += " suspendedLicenseMessage : " + suspendedLicenseMessage + " , ";
        userModelInfos += " suspendedLicenseMessageDelay : " + suspendedLicenseMessageDelay + " , ";
        userModelInfos += " isAdmin : " + isAdmin + " , ";
        userModelInfos += " newAppVersion : " + newAppVersion + " , ";
        userModelInfos += " newAppVersionName : " + newAppVersionName + " , ";
        userModelInfos += " classClosed : " + classClosed + " , ";
        userModelInfos += " userState : " + state + " , ";
        userModelInfos += " reason : " + reason + " , ";


        userModelInfos += " user_refs " + userRefs.size() + ": [ ";
        for (UserRef userRef : userRefs){

            userModelInfos += userRef + " , ";

        }
        userModelInfos += " ] ";

        userModelInfos += " } ";

        return userModelInfos;
    }

}
