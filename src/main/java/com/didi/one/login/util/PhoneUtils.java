/*
 * Keeps an in-memory history of up to three recent phone numbers per country, saved as one string
 * in the default SharedPreferences. It also tracks the current country code, which selects Chinese
 * or UAS formatting. Numbers are stored in their spaced display form, newest first.
 * updatePhoneFromSPF must run with a Context before savePhone, because saving writes through the
 * preferences object that call caches.
 */
package com.didi.one.login.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.didi.one.login.globalization.ECountryCode;
import com.didi.one.login.store.LoginStore;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PhoneUtils {

    private static String TAG = "PhoneUtils";

    private final static String PHONE_LIST = "phone_list";
    private static final int MAX_PHONE_NUM = 3;
    private static SharedPreferences mDefaultSpf;

    private static String sChangePhoneNumber;
    private static String mNormalPhone;

    /**
     * The map is keyed by a country code string such as "+86". Each list is ordered newest first,
     * and savePhone keeps it at MAX_PHONE_NUM entries or fewer.
     */
    private static Map<String, LinkedList<String>> mPhoneList = new HashMap<>();
    private static ECountryCode sECountryCode = ECountryCode.CHINA;

    public static LinkedList<String> getPhoneQueue() {
        return getPhoneQueue(sECountryCode);
    }

    public static LinkedList<String> getPhoneQueue(ECountryCode countryCode) {

        // A country that is not yet present gets an empty list that is also put into the map, so
        // later additions to the returned list are kept.
        if (mPhoneList.containsKey(countryCode.getCountryCode())) {
            return mPhoneList.get(countryCode.getCountryCode());
        } else {
            LinkedList<String> countrySpecificPhs = new LinkedList<String>();
            mPhoneList.put(countryCode.getCountryCode(), countrySpecificPhs);
            return countrySpecificPhs;
        }
    }

    private static void saveToSPF() {
        SharedPreferences.Editor editor = mDefaultSpf.edit();
        String phones = toPhoneString(mPhoneList);

        Log.d(TAG, "[savePhone] phoneList: " + phones);
        editor.putString(PHONE_LIST, phones);
        editor.apply();
    }

    public static void updatePhoneFromSPF(Context context) {
        if (context == null) {
            return;
        }
        if (mDefaultSpf == null) {
            // The first non-null Context fixes which preferences object is used, and saveToSPF
            // reuses it.
            mDefaultSpf = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // get stored phone from shareperference
        String str = mDefaultSpf.getString(PHONE_LIST, "");

        if (!TextUtils.isEmpty(str)) {
            Log.d(TAG, "[updatePhoneFromSPF] phoneHistory: " + str);
            toPhoneMap(str);
        }
    }

    /**
     * Entries are joined by ';', each written as "code:phone,phone". For example, a "+86" list of
     * "138 1234 5678" and "139 0000 0000" becomes "+86:138 1234 5678,139 0000 0000", and an empty
     * list gives "+86:".
     */
    private static String toPhoneString(Map<String, LinkedList<String>> list) {
        Log.d(TAG, "[toPhoneString] list len: " + list.size());

        StringBuilder phoneHistoryMap = new StringBuilder();
        for (Map.Entry<String, LinkedList<String>> entry : list.entrySet()) {
            StringBuilder phoneHistory = new StringBuilder();
            for (String phone : entry.getValue()) {
                phoneHistory.append(phone).append(",");
            }
            if (phoneHistory.length() > 0) {
                // This drops the trailing comma; a list with no phones leaves nothing to drop.
                phoneHistory.deleteCharAt(phoneHistory.length() - 1);
            }
            phoneHistoryMap.append(entry.getKey()).append(":").append(phoneHistory.toString()).append(";");
        }
        if( phoneHistoryMap.length() > 0){
            phoneHistoryMap.deleteCharAt(phoneHistoryMap.length() - 1);
        }

        Log.d(TAG, "[toPhoneString] list: " + phoneHistoryMap.toString());

        return phoneHistoryMap.toString();
    }

    private static void toPhoneMap(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }

        // Stored history replaces the in-memory map rather than merging with it.
        mPhoneList.clear();
        String[] history = str.split(";");
        for (String countryPhone : history) {
            // The -1 limit keeps an empty trailing part, so "+86:" splits into two parts and
            // yields an empty list instead of being read as a bare phone list.
            String[] ph = countryPhone.split(":", -1);

            if (ph.length == 1) {
                // An entry without a colon is treated as the "+86" list, and an entry with more
                // than one colon is skipped.
                mPhoneList.put("+86", toLinkedList(ph[0]));
            } else if (ph.length == 2) {
                mPhoneList.put(ph[0], toLinkedList(ph[1]));
            }
        }
    }

    private static LinkedList<String> toLinkedList(String str) {
        LinkedList<String> list = new LinkedList<String>();
        if(TextUtils.isEmpty(str)){
            return list;
        }
        Collections.addAll(list, str.split(","));
        return list;
    }

    public static void updateCountryCodeFromStore() {
        Log.d(TAG, "updateCountryCodeFromStore");
        String code = LoginStore.getCountryCode();
        if (TextUtils.isEmpty(code)) {
            return;
        }

        for (ECountryCode ecode : ECountryCode.values()) {
            // Only a code that matches an ECountryCode value changes the current country; an
            // unknown code leaves it as it is.
            if (ecode.getCountryCode().equals(code)) {
                setECountryCode(ecode);
                break;
            }
        }
    }

    public static void setChangePhoneNumber(String changePhoneNumber) {
        sChangePhoneNumber = changePhoneNumber;
    }

    public static String getChangePhoneNumber() {
        return sChangePhoneNumber;
    }

    public static void setNormalPhone(String phone) {
        mNormalPhone = phone;
    }

    public static String getNormalPhone() {
        return mNormalPhone;
    }

    public static void savePhone(String phone) {
        // Formatting also acts as validation. A number the current country's formatter rejects, or
        // any country other than CHINA and UAS, yields "" and nothing is saved.
        String spePhone = toSpecialPhone(phone);
        if (TextUtils.isEmpty(spePhone)) {
            return;
        }

        Log.d(TAG, "[savePhone] " + spePhone);

        LinkedList<String> countrySpecificPhs = getPhoneQueue(getECountryCode());
        if(!TextUtils.isEmpty(spePhone) && !countrySpecificPhs.contains(spePhone)) {
            // A full list drops its oldest entry before the new number goes to the front. A number
            // already in the list is neither moved nor saved again.
            if (countrySpecificPhs.size() == MAX_PHONE_NUM) {
                countrySpecificPhs.removeLast();
                countrySpecificPhs.addFirst(spePhone);
            } else if (countrySpecificPhs.size() < MAX_PHONE_NUM) {
                countrySpecificPhs.addFirst(spePhone);
            }

            Log.d(TAG, "countrySpecificPhs len: " + countrySpecificPhs.size());
            for(String ph : countrySpecificPhs){
                Log.d(TAG, "countrySpecificPhs: " + ph);
            }
            // This rewrites the stored string for the whole map, including every country.
            saveToSPF();
        }
    }

    public static String toNormalPhone(String phone){
        if(TextUtils.isEmpty(phone)){
            return "";
        }
        // Every space is removed, so "138 1234 5678" becomes "13812345678".
        phone = phone.replaceAll(" ","");
        return phone;
    }

    public static String toSpecialPhone(String phone){
        if(getECountryCode() == ECountryCode.CHINA){
            return ChinesePhoneUtils.toSpecialPhone(phone);
        } else if(getECountryCode() == ECountryCode.UAS){
            return USAPhoneUtils.toSpecialPhone(phone);
        }
        return "";
    }

    /**
     * Scans the map for the entry keyed by this country's code and returns its newest number, or
     * "" when that list is missing or empty.
     */
    public static String getMatchedFirstPhone(ECountryCode ecode){
        Iterator<Map.Entry<String, LinkedList<String>>> iterator = mPhoneList.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, LinkedList<String>> entry = iterator.next();
            String key  = entry.getKey();
            if(!key.equals(ecode.getCountryCode())) {
                continue;
            }

            LinkedList<String> countrySpecificPhs = entry.getValue();
            if(countrySpecificPhs != null && countrySpecificPhs.size() > 0) {
                return countrySpecificPhs.getFirst();
            }
        }
        return "";
    }

    public static void forceSwitchToChina(){
        // Sets both the stored code and the in-memory country so that they agree.
        LoginStore.setCountryCode("+86");
        setECountryCode(ECountryCode.CHINA);
    }

    public static ECountryCode getECountryCode() {
        return sECountryCode;
    }

    public static void setECountryCode(ECountryCode ecountryCode) {
        sECountryCode = ecountryCode;
    }

    public interface DataChangeListener {
        void onDataChange(List<String> list);
    }

}
