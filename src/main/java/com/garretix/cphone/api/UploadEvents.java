/*
 * Plain event classes for an event bus, signalling upload and APK list changes; most carry no
 * data.
 */
package com.garretix.cphone.api;

import com.garretix.cphone.core.model.AppEntry;

public class UploadEvents {

    /**
     * Optionally wraps an AppEntry; with the no-arg constructor, getInfo returns null.
     */
    public static class ApkInfoEvent {
        private AppEntry info;

        public ApkInfoEvent() {

        }

        public ApkInfoEvent(AppEntry entry) {
            info = entry;
        }

        public AppEntry getInfo() {
            return info;
        }
    }

    /**
     * Pairs a name with a boolean flag, both fixed at construction.
     */
    public static class UploadStateEvent{
        private String name;
        private boolean flag;

        public UploadStateEvent(String name, boolean flag){
            this.name = name;
            this.flag = flag;
        }

        public String getName(){
            return name;
        }

        public boolean isFlag(){
            return flag;
        }

    }

    public static class UploadCompleteEvent {}
    public static class UploadCancelEvent {}
    /**
     * ApkUploader posts this after adding an already-uploaded app to the device list.
     */
    public static class ApkClearEvent {}
    /**
     * Carries a public, mutable enabled flag set by the constructor.
     */
    public static class ApkEnabledEvent {
        public boolean enabled = true;

        public ApkEnabledEvent(boolean enabled) {
            this.enabled = enabled;
        }
    }

    public static class ApkScanEvent {}
    public static class ApkRefreshEvent {}
    public static class ApkRemoveEvent {}
    public static class ApkInstallEvent {}
    public static class ApkDeleteEvent {}
}
