package com.garretix.cphone.request;

import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.core.model.BaseResponse;

/**
 * 改密码
 *
 */

public class ChangePasswordRequest extends ApiTask<Void> {
    private String oldPassword;
    private String newPassword;

    public ChangePasswordRequest setPasswords(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        return this;
    }

    /**
     * Only the old and new passwords are sent. The reply is parsed as a plain BaseResponse and
     * passed on with null data.
     */
    @Override
    protected void doExecute() {
        buildRequest().addParam("old_password", oldPassword)
                .addParam("new_password", newPassword)
                .execute(BaseResponse.class, this);
    }

    @Override
    protected void onResult(BaseResponse result) {
        notifyCallbacks(result, null);
    }

    @Override
    protected String getUrl() {
        return ApiUrls.getChangePasswordUrl();
    }
}
