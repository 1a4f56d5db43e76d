/*
 * Carries a single key and value for an Android Intent extra. putIntoIntent adds the value using
 * the putExtra overload that matches its boxed type, and isEmpty reports whether there is anything
 * worth adding.
 */
package com.garretix.cphone.core.model;

import android.content.Intent;
import android.text.TextUtils;

public class ExtraParam {
    public String key;
    public Object value;

    public ExtraParam(String key, Object value){
        this.key=key;
        this.value=value;
    }

    public void putIntoIntent(Intent intent){
        // Only String, Integer, Float, Double, Boolean and Long values are written. Values of any
        // other type, such as Short or arrays, are skipped without error.
        if(value instanceof String){
            intent.putExtra(key,(String)value);
        }else if(value instanceof Integer){
            intent.putExtra(key,((Integer)value).intValue());
        }else if(value instanceof Float){
            intent.putExtra(key,((Float)value).floatValue());
        }else if(value instanceof Double){
            intent.putExtra(key,((Double)value).doubleValue());
        }else if(value instanceof Boolean){
            intent.putExtra(key,((Boolean)value).booleanValue());
        }else if(value instanceof Long){
            intent.putExtra(key,((Long)value).longValue());
        }
    }

    public boolean isEmpty(){
        // Empty when the key is empty, the value is null or the value is an empty String.
        // Non-String values such as Integer 0 count as present.
        if(!TextUtils.isEmpty(key) && value !=null){
            if((value instanceof String)&& TextUtils.isEmpty((String)value)){
                return true;
            }
            return false;
        }
        return true;
    }
}
