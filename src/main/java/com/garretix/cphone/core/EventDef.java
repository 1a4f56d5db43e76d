/*
 * Declares the event payload types that the app's modules exchange. Most are empty marker classes
 * whose type alone signals a change: logout, task list, desktop, recommendation, device list,
 * registration, update info, user config or payment continuation. Three carry data: the item-mode
 * event holds a settable DesktopAppInfo, the user-info event a public VIP flag, and the
 * device-info event a fixed virtual id and VIP flag.
 */
package com.garretix.cphone.core;

import com.garretix.cphone.core.typedef.DesktopAppInfo;

public class EventDef {

    public static class ItemModeChangedEvent {
        private DesktopAppInfo mAppInfo;

        public ItemModeChangedEvent() {
        }

        public ItemModeChangedEvent(DesktopAppInfo pAppInfo) {
            mAppInfo = pAppInfo;
        }

        public DesktopAppInfo getAppInfo() {
            return mAppInfo;
        }

        public void setAppInfo(DesktopAppInfo pAppInfo) {
            mAppInfo = pAppInfo;
        }
    }

    public static class UserInfoChangedEvent {
        /**
         * The true default is always overwritten, because the only constructor sets this field.
         */
        public boolean becomeVip = true;

        public UserInfoChangedEvent(boolean becomeVip) {
            this.becomeVip = becomeVip;
        }
    }

    public static class DeviceInfoChangedEvent {

        private String virtualId;
        private boolean becomeVip;

        public DeviceInfoChangedEvent(String id, boolean becomeVip) {
            virtualId = id;
            this.becomeVip = becomeVip;
        }

        public String getVirtualId() {
            return virtualId;
        }

        public boolean hasBecommeVip() {
            return becomeVip;
        }
    }

    public static class UserLogoutEvent {

    }


    public static class TaskListChangedEvent {

    }

    public static class DesktopChangedEvent {

    }

    public static class RecommendChangedEvent {

    }

    public static class DeviceListChangedEvent {

    }

    public static class UserRegisteredEvent {

    }

    public static class UpdateInfoChangedEvent
    {

    }

    public static class UpdateUserConfigEvent
    {

    }

    public static class PayContinueEvent
    {

    }
}
