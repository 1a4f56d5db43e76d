/*
 * Keeps a list of apps on top of ArrayBackedList and tracks a separate count. add, addAll, clear
 * and removeByPackage keep that count in step with the items, while setCount can override it with
 * a total taken from elsewhere. Lookups match either an exact package name or a package prefix up
 * to the first hyphen, and nextPosition derives the next position from the last entry.
 */
package com.garretix.cphone.core.model;

import android.text.TextUtils;

import com.garretix.cphone.api.collection.ArrayBackedList;
import com.garretix.util.log.LogManager;

import java.util.ArrayList;
import java.util.Collection;

public class AppEntryList extends ArrayBackedList<AppEntry> {

    //总的应用数量
    private int count=0;

    public AppEntry findByPackage(String packageName){
        if(items!=null && !TextUtils.isEmpty(packageName)){
            for(AppEntry app:items){
                if(app.packageName!=null && app.packageName.equals(packageName)){
                    return app;
                }
            }
            return  null;
        }
        return  null;
    }

    @Override
    public void add(AppEntry app) {
        super.add(app);
        count++;
    }

    @Override
    public void addAll(Collection<AppEntry> collection) {
        if(items==null){
            items= new ArrayList<AppEntry>();
        }
        items.addAll(collection);
        // Recounts from the list size instead of adding to the old count, so after a bulk add the
        // count matches the items actually held.
        this.count=items.size();
    }

    @Override
    public void clear() {
        if(items!=null){
            items.clear();
        }
        this.count=0;
    }

    public void setCount(int value){
        this.count=value;
    }

    /**
     * Matches by the prefix up to and including the first hyphen. For example, "com.a-2" gives the
     * prefix "com.a-", and "com.a" becomes "com.a-", so an entry "com.a-1" matches either. A
     * hyphen at index 0 is not treated as a separator. Returns -1 when the name is empty, the list
     * is absent or nothing matches.
     */
    public int indexOfPackage(String packageName){
        int index=0;
        if(items!=null && !TextUtils.isEmpty(packageName)){
            String prefixPack;
            int pos=packageName.indexOf('-');
            if(pos>0){
                prefixPack=packageName.substring(0, pos+1);
            }else{
                prefixPack=packageName+"-";
            }
            for(AppEntry app:items){
                if(app.packageName != null && app.packageName.startsWith(prefixPack)){
                    return index;
                }
                index++;
            }
            return -1;
        }
        return -1;
    }

    public int getCount() {
        return count;
    }
    public AppEntry removeByPackage(String packageName){
        if(items!=null && !TextUtils.isEmpty(packageName)){
            int index=0;
            for(AppEntry app:items){
                if(app.packageName!=null && app.packageName.equals(packageName)){
                    // Removing by index and then returning at once ends the loop before the
                    // iterator advances again, so the removal does not trigger a
                    // ConcurrentModificationException.
                    AppEntry removed=items.remove(index);
                    count--;
                    return removed;
                }
                index++;
            }
            return null;
        }
        return null;
    }

    /**
     * Uses the last entry's position plus one; for example, a last position of 7 gives 8. An
     * absent or empty list gives 0.
     */
    public int nextPosition(){
        if(this.items!=null && !items.isEmpty()){
            AppEntry app=items.get(items.size()-1);

            LogManager.infoFormat(null,"last app pack(%s) name(%s)  status(%s)   pos(%d)",app.packageName,app.appName,app.status,app.position);
            return app.position+1;
        }
        LogManager.debug("getNewIndex: "+items);
        return 0;
    }
}
