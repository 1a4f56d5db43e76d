/*
 * Switches one region among three mutually exclusive panels: the caller's content, an animated
 * loading panel and an error panel. showLoading, showError and showContent each hide the other
 * two, update the state field and start or stop the LoadingPanel animation, and each does nothing
 * when its state is already current. Views are looked up lazily on the first such call. Tapping
 * the error panel calls the registered handler's syncDeviceInfo, acting as a retry hook.
 */
package com.garretix.cphone.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.cphone.R;
import com.garretix.cphone.StyleableRes;

public class CommonClientCtrl extends RelativeLayout implements View.OnClickListener {

    private final int STATE_CONTENT = 1;
    private final int STATE_ERROR = 2;
    private final int STATE_LOADING = 3;

    /**
     * Starts at 0, which matches no state constant, so the first show call always takes effect.
     */
    private int state = 0;

    private LoadingPanel loadingPanel;
    private TextView messageView;
    private int contentViewId;
    private View contentView;
    private View errorView;

    private ClientEventHandler eventHandler = null;

    public CommonClientCtrl(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ctrl_common_client, this, true);
        if (attrs != null) {
            // Index 0 of this styleable holds an optional reference to the content view's id.
            TypedArray array = context.obtainStyledAttributes(attrs, StyleableRes.DefinitionItemStyleable.CommonClientCtrl);
            int contentId = array.getResourceId(0, 0);
            array.recycle();
            if (contentId > 0) {
                setContentViewId(contentId);
            }
        }
    }

    private void startLoadingAnimation() {
        loadingPanel.startLoading();
    }

    private void stopLoadingAnimation() {
        loadingPanel.stopLoading();
    }

    /**
     * Deferred to the first show call because children declared inside this view in XML are added
     * after the constructor returns. A content id set after this has run is ignored, since the
     * lookups happen only once.
     */
    private void ensureViews() {
        if (loadingPanel == null) {
            loadingPanel = (LoadingPanel) findViewById(R.id.loading_frame);
            messageView = (TextView) findViewById(R.id.tv_loading_error_content);
            errorView = findViewById(R.id.error_frame);

            if (contentViewId <= 0) {
                // Without an id, the first child that is neither the loading nor the error frame
                // becomes the content; such a child must exist for the show calls to work.
                for (int i = 0, len = this.getChildCount(); i < len; i++) {
                    int id = this.getChildAt(i).getId();
                    if (id != R.id.loading_frame && id != R.id.error_frame) {
                        contentView = this.getChildAt(i);
                        break;
                    }
                }
            } else {
                contentView = findViewById(contentViewId);
            }

            errorView.setOnClickListener(this);
        }
    }

    public void showLoading() {

        if (state != STATE_LOADING) {
            ensureViews();
            contentView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            loadingPanel.setVisibility(View.VISIBLE);
            state = STATE_LOADING;
            startLoadingAnimation();
        }
    }

    public void showErrorMessage(@NonNull String message) {
        showError();

        // Set after showError so that messageView has been looked up; the text is replaced even
        // when the error panel was already visible.
        messageView.setText(message);
    }

    public void showError() {
        if (state != STATE_ERROR) {
            ensureViews();
            contentView.setVisibility(View.GONE);
            loadingPanel.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            state = STATE_ERROR;
            stopLoadingAnimation();
        }

    }

    public void showContent() {
        if (state != STATE_CONTENT) {
            ensureViews();
            errorView.setVisibility(View.GONE);
            loadingPanel.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            state = STATE_CONTENT;
            stopLoadingAnimation();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.error_frame && eventHandler != null) {
            eventHandler.syncDeviceInfo();
        }
    }

    public void setContentViewId(int contentViewId) {
        this.contentViewId = contentViewId;
    }

    public void setEventHandler(ClientEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    public interface ClientEventHandler {
        void syncDeviceInfo();
    }
}
