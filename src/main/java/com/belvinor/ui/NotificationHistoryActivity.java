/*
 * Shows the notification history list by first showing a cached JSON copy and then asking the
 * server for a fresh one. onCreate reads the cache, sets the push on/off buttons, sends the
 * request and wires the header buttons. NotificationRequestHandler gets the reply, parses it and
 * either replaces the list and cache or keeps them. The isCacheNotificationJsonFileExists flag and
 * cacheResponse are shared between the cache load and the handler: while the flag is set, a reply
 * only replaces the list if its version differs from the cached text. Reload and pull-to-refresh
 * clear the flag so the next reply always replaces the list and cache.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.parse.Notification;
import com.belvinor.ui.adapter.NotificationHistoryAdapter;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshBase;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;

@SuppressLint("HandlerLeak")
public class NotificationHistoryActivity extends BaseListActivity {

    private static String LOGID = NotificationHistoryActivity.class.getSimpleName();
    /**
     * The only two states resetPushButtons acts on; any other value falls to the default case and
     * changes nothing.
     */
    private static final int STATE_ON = 1, STATE_OFF = 2;
    /**
     * Set by initCacheInfoIfAny when the cache file could be read, and cleared by reload and
     * pull-to-refresh; the handler reads it to pick between the version check and a plain replace.
     */
    private boolean isCacheNotificationJsonFileExists = false;
    /**
     * Raw cached JSON text, kept so the handler can compare its version with the server reply.
     */
    private String cacheResponse = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showPushNotificationBar();
        setEmptyText( getString(ALCUtils.getResourceId("string", "no_notification_mssg")) );
        // Must run before requestToGetNotificationHistory so the flag and cacheResponse are set
        // when the reply arrives, and so a cached list shows while the request is pending.
        initCacheInfoIfAny();

        // In the demo app the button states are left as they are, and the click handlers below
        // also skip subscribing.
        if(ALCSettings.IS_DEMO_APP == false)
        {
            if(isAppSubscribedToPushNotification())
            {
                resetPushButtons(STATE_ON);
            }
            else
            {
                resetPushButtons(STATE_OFF);
            }
        }

        requestToGetNotificationHistory();
        setHeaderButtons();
    }

    private void initCacheInfoIfAny()
    {
        // The loading view stays up when there is no cache or it fails to parse;
        // setAdapterToNotificationList or the handler hides it later.
        showLoadingView(true);

        cacheResponse = FileLoader.getCacheJSONResponseFileAsString(FileCache.NOTIFICATION_JSON());

        if(cacheResponse != null)
        {
            isCacheNotificationJsonFileExists = true;
        }
        else
        {
            isCacheNotificationJsonFileExists = false;
        }

        if(isCacheNotificationJsonFileExists)
        {
            ALCUtils.debugLog(LOGID, "--File Already Exits in Cache--");

            /*
             * Set Adapter; a cache that no longer parses shows nothing until the server replies
             */
            Notification notification = getJSONResponseParseHandler().parseNotificationHistory(cacheResponse);
            if(notification != null)
            {
                setAdapterToNotificationList(notification);
            }
        }
    }

    private void setHeaderButtons()
    {
        ImageButton mReloadButton = getHeaderRightBtn1(40, 31);
        mReloadButton.setImageResource(ALCUtils.getResourceId("drawable", "btn_square_reload") );
        mReloadButton.setVisibility(View.VISIBLE);
        mReloadButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReloadClick();
            }
        });

        Button pushOnButton = getPushOnButton();
        pushOnButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onPushOnClick();
            }
        });

        Button pushOffButton = getPushOffButton();
        pushOffButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPushOffClick();
            }
        });
    }


    private void setAdapterToNotificationList(Notification notification)
    {
        ALCUtils.debugLog(LOGID, "setAdapterToNotificationList()");
        // Hidden here because a list, even an empty one, is now ready to show.
        showLoadingView(false);

        // An empty list only shows the no-notification view and does not touch the adapter, so
        // rows from an earlier call stay in it.
        if(notification.getNotificationList().size() > 0)
        {
            getNotificationHistoryAdapter().setListData(notification.getNotificationList());
            getNotificationHistoryAdapter().notifyDataSetChanged();

            showNoPushNotifView(false);
        }
        else
        {
            showNoPushNotifView(true);
        }
    }

    private NotificationHistoryAdapter getNotificationHistoryAdapter() {
        // Creates the adapter on first use only; later calls return the same instance by casting
        // the list adapter back.
        if (getListAdapter() == null) {
            setListAdapter(new NotificationHistoryAdapter(this));
        }
        return (NotificationHistoryAdapter) getListAdapter();
    }

    //-----------------------------------------------------------
    // Request to get notification history
    //-----------------------------------------------------------
    private void requestToGetNotificationHistory()
    {
        ALCUtils.debugLog(LOGID, "requestToGetNotificationHistory()");

        // Each request installs a new handler on the shared connection, so the reply is always
        // handled by the handler set for the latest request.
        getHttpConnection().setHandler(new NotificationRequestHandler());
        // The API base URL is joined to the relative path with no separator added, and the
        // restaurant id goes in as the rid query value.
        getHttpConnection().get( String.format( "%sv2/notification_history.php?rid=%s", ALCSettings.getApiURL(), GlobalVariables.getInstance().getRestaurantId() ) );
    }

    private void updateNotificationHistory(String response, Notification notification)
    {
        // The list is updated before the raw reply is written, so the file always holds the text
        // of a reply that parsed.
        setAdapterToNotificationList(notification);

        FileLoader.cacheJSONResponseAsFile(response, FileCache.NOTIFICATION_JSON());
    }


    /**
     * The button state changes at once, before the subscription call made by the base activity.
     */
    public void onPushOnClick()
    {
        ALCUtils.debugLog(LOGID, "onPushOnClick()");
        if(ALCSettings.IS_DEMO_APP == false)
        {
            resetPushButtons(STATE_ON);
            subscribePushNotification();
        }
    }

    public void onPushOffClick()
    {
        ALCUtils.debugLog(LOGID, "onPushOffClick()");
        if(ALCSettings.IS_DEMO_APP == false)
        {
            resetPushButtons(STATE_OFF);
            unSubscribePushNotification();
        }
    }

    /**
     * In each state the button for the current state is disabled and shown in white, while the
     * other is enabled and shown in the title font color.
     */
    private void resetPushButtons(final int state)
    {
        switch (state)
        {
            case STATE_ON:
                getPushOnButton().setEnabled(false);
                getPushOffButton().setEnabled(true);

                getPushOnButton().setTextColor(Color.WHITE);
                getPushOffButton().setTextColor(ALCSettings.TITLE_FONT_COLOR);

                break;

            case STATE_OFF:
                getPushOffButton().setEnabled(false);
                getPushOnButton().setEnabled(true);

                getPushOffButton().setTextColor(Color.WHITE);
                getPushOnButton().setTextColor(ALCSettings.TITLE_FONT_COLOR);

                break;

            default:break;
        }
    }


    /* *******************************************************
     * Click on 'Reload' Button at Header
     * *******************************************************/
    public void onReloadClick()
    {
        ALCUtils.debugLog(LOGID, "onReloadClick()");

        // While a pull-to-refresh is running, a reload is ignored so two requests do not overlap.
        if(getPullToRefreshListView().isRefreshing() == false)
        {
            showLoadingView(true);
            // Clearing the flag makes the reply take the replace branch, which rewrites the list
            // and cache even if the version matches the cache.
            isCacheNotificationJsonFileExists = false;
            requestToGetNotificationHistory();

            // The tab name comes from the intent extra, and the event is tracked only when a
            // request was actually sent.
            GAUtils.trackEvent(getIntent().getStringExtra("tab_name"), "Reload");
        }
    }


    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        super.onRefresh(refreshView);

        // As with reload, the reply takes the no-cache branch, which ends the pull-to-refresh, as
        // an invalid reply does.
        isCacheNotificationJsonFileExists = false;
        requestToGetNotificationHistory();
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // Only logs; the list is not reloaded on resume.
        ALCUtils.debugLog(LOGID, "onResume()");
    }


    /**
     * {@link android.os.Handler} which handles the notification history response
     * and updates the list and the cache
     */
    private class NotificationRequestHandler extends Handler
    {
        @Override
        public void handleMessage(Message message)
        {
            String serverResponse = null;
            Notification notificationObj = null;

            // Codes 1 and 3 both end any pull-to-refresh and hide the loading view, and differ
            // only in the toast they show.
            switch (message.what)
            {
                case 0:
                    // With a cached list on screen the loading view is not shown, so the cached
                    // rows stay visible while the request runs.
                    if(!isCacheNotificationJsonFileExists) {
                        showLoadingView(true);
                    }
                    break;

                case 1:
                    onPullToRefreshComplete();
                    showLoadingView(false);
                    AlertUtils.showToast(NotificationHistoryActivity.this, 3);
                    break;

                case 3:
                    onPullToRefreshComplete();
                    showLoadingView(false);
                    AlertUtils.showToast(NotificationHistoryActivity.this, 2);
                    break;

                case 2:
                    serverResponse = (String) message.obj;
                    ALCUtils.debugLog(LOGID, "---Notification:---\n" + serverResponse + "\n---End---");
                    showLoadingView(false);


                    notificationObj = getJSONResponseParseHandler().parseNotificationHistory(serverResponse);
                    if(notificationObj != null)
                    {
                        // This branch does not end a pull-to-refresh, which is fine because reload
                        // and pull-to-refresh both clear the flag first.
                        if(isCacheNotificationJsonFileExists)
                        {
                            if(!getJSONResponseParseHandler().isServerAndCacheVersionSame(serverResponse, cacheResponse)) // If both version are not same then update the cache and UI with new response
                            {
                                /*
                                 * Versions are not same, cache it.
                                 */
                                ALCUtils.debugLog(LOGID, "--Both version are not same--");

                                updateNotificationHistory(serverResponse, notificationObj);
                            }
                            else {
                                ALCUtils.debugLog(LOGID, "--Both version are same--");
                            }
                        }
                        else
                        {
                            ALCUtils.debugLog(LOGID, "--File doesn't exits in cache--");
                            // Ends the pull-to-refresh before the list is replaced; the first load
                            // also reaches here when there was no usable cache.
                            onPullToRefreshComplete();

                            updateNotificationHistory(serverResponse, notificationObj);
                        }
                    }
                    else  // Invalid Response
                    {
                        // A null parse leaves the current list and the cache file unchanged, and
                        // ends any pull refresh.
                        onPullToRefreshComplete();
                        ALCUtils.debugLog(LOGID, "Parsing Exception: Invalid JSON response");
                    }

                    break;

                default:
                    break;
            }
        }
    }


}
