/*
 * Pairs a string key with a string value while also being an AppInfo list through ArrayBackedList.
 * The key is package-private so KeyValueList can match on it directly.
 */
package com.garretix.cphone.core.model;

import com.garretix.cphone.api.collection.ArrayBackedList;

public class KeyValueItem extends ArrayBackedList<AppInfo> {
    String key="";
    private String value="";


    public KeyValueItem(String key,String value){
        this.key=key;
        this.value=value;
    }
    public String getKey(){
        return key;
    }

    public String getValue(){
        return value;
    }
}
