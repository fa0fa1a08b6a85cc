/*
 * Bridges a game's platform layer to several SDKs: a Melrarel login and session SDK, a FunCell
 * SDK, Google Play in-app billing through IabHelper, BluePay payments and Google Play Games
 * achievements. The constructor reads app keys and product ids from an XML asset and then runs
 * doInit, which sets up every SDK on the UI thread. Google purchases flow from googlePay to
 * mPurchaseFinishedListener, then to SubmitPay (a signed HTTP post to the platform's pay callback
 * URL), then to consumption and PlatformInterface.doPayCallback. Failed submissions are counted
 * per SKU in totalFailure and retried through ReplayPay and mReGotInventoryListener. Owned but
 * unconsumed purchases found when products are queried at init are resubmitted the same way.
 */
package com.lanberix.melrarel.google.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.bluepay.interfaceClass.BlueInitCallback;
import com.bluepay.pay.BlueMessage;
import com.bluepay.pay.BluePay;
import com.bluepay.pay.Client;
import com.bluepay.pay.IPayCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.lanberix.funcell.common.sdk.api.HttpUtils;
import com.lanberix.funcell.common.sdk.api.IThirdOther;
import com.lanberix.funcell.common.sdk.api.IThirdPlatform;
import com.lanberix.funcell.common.sdk.api.Utils;
import com.lanberix.joycell.sdk.apiinterface.FunCellPlatformSdkApi;
import com.lanberix.joycell.sdk.apiinterface.InitCallBack;
import com.lanberix.melrarel.google.util.IabHelper;
import com.lanberix.melrarel.google.util.IabResult;
import com.lanberix.melrarel.google.util.Inventory;
import com.lanberix.melrarel.google.util.MyLog;
import com.lanberix.melrarel.google.util.Purchase;
import com.dravalix.PlatformConfig;
import com.dravalix.PlatformInterface;
import com.melrarel.korea.platform.android.CallBack;
import com.melrarel.korea.platform.android.MelrarelSDK;
import com.melrarel.korea.platform.android.SessionCallback;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Platform adapter the game talks to through IThirdPlatform; most callbacks hop to the UI thread
 * with runOnUiThread because the SDK calls here create dialogs and views.
 */
public class ThirdSdk extends IThirdOther implements IThirdPlatform {
    /**
     * Static, so the billing helper is shared by every instance; it stays null until
     * initGooglePlay runs inside doInit's Runnable.
     */
    public static IabHelper mHelper;

    private static final String TAG = "ThirdSdk";
    private Activity mContext;
    /**
     * Time of the last accepted Google purchase click, in milliseconds; it starts at 0 so the
     * first click always passes the 5-second throttle in googlePay.
     */
    private long currentPayTime = 0;
    /**
     * Order string of the latest googlePay call; verifyDeveloperPayload compares a finished
     * purchase's payload against it, so only the most recent order can pass.
     */
    private String mPendingOrder;
    /**
     * SKU ids read from funcellconfig.xml; used to seed totalFailure, to log SKU details and as
     * the inventory query list.
     */
    private List<String> mItemIds = new ArrayList<String>();
    private Float money = 0.0f;
    /**
     * Static billing-availability flag; it is only ever set to false (setup failure or exception),
     * and then QueryProducts, googlePay, ReplayPay retries and the billing branch of
     * onActivityResult are all skipped.
     */
    static boolean isBuyPlay = true;
    /**
     * Request code for the achievements activity; onActivityResult uses it to clear the
     * sIsShowAchievements guard.
     */
    private static final int RC_UNUSED = 5001;
    /*
     * <channel channelId="1" appId="1" appKey="abc" base64PublicKey="iabkey"
     * /> PlatformConfig
     */
    private String mAppId;
    private String mAppKey;
    private String mBase64PublicKey;
    /**
     * Secret appended after "#" to the string that SubmitPay hashes into the sign field.
     */
    private String mFuncellKey;
    private BluePay m_BluePay;

    /**
     * readConfig must run before doInit, because doInit hands mAppId, mAppKey and mBase64PublicKey
     * to the SDKs.
     */
    public ThirdSdk(Activity context) {
        mContext = context;
        readConfig();
        PlatformInterface
                .setDomainHost(19);
        doInit();
    }

    /**
     * Runs the same readConfig, host setup and doInit sequence as the single-argument constructor.
     */
    public ThirdSdk(Activity context, String appId, String appKey, String privateKey, String funcellKey, String[] itemIds, String advertiserID, String conversionKey, String appsFlyerDevKey) {
        mContext = context;
        readConfig();
        PlatformInterface
                .setDomainHost(19);
        doInit();
    }

    /**
     * Parses assets/funcellconfig.xml and takes keys from each "channel" element under the root,
     * plus the "id" attribute of every element nested two levels below it. For example, <channel
     * appId="1"><items><item id="a"/><item id="b"/></items></channel> sets mAppId to "1" and adds
     * "a" and "b" to mItemIds. A second channel element overwrites the keys and appends its ids.
     * Under DOM rules a missing attribute reads as an empty string.
     */
    public void readConfig() {
        try {
            AssetManager assetManager = mContext.getAssets();
            InputStream is = assetManager
                    .open("funcellconfig.xml");

            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(is);

            Element rootElement = doc.getDocumentElement();

            NodeList nodes = rootElement.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                // Whitespace text and comment nodes sit between elements in the child list, so
                // only element nodes are cast and read.
                if (nodes.item(i).getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                Element entryNode = (Element) nodes.item(i);

                // common 情况
                if (entryNode.getNodeName().equals("channel")) {
                    mAppId = entryNode.getAttribute("appId");
                    mAppKey = entryNode.getAttribute("appKey");
                    mBase64PublicKey = entryNode.getAttribute("base64PublicKey");
                    mFuncellKey = entryNode.getAttribute("funcellKey");
                    NodeList childs = entryNode.getChildNodes();
                    for (int j = 0; j < childs.getLength(); j++) {
                        if (childs.item(j).getNodeType() != Node.ELEMENT_NODE) {
                            continue;
                        }
                        Element childEntry = (Element) childs.item(j);
                        NodeList childs_items = childEntry.getChildNodes();
                        // Every element grandchild counts as an item, whatever its tag name.
                        for (int m = 0; m < childs_items.getLength(); m++) {
                            if (childs_items.item(m).getNodeType() != Node.ELEMENT_NODE) {
                                continue;
                            }
                            Element childEntry_item = (Element) childs_items
                                    .item(m);
                            String id = childEntry_item
                                    .getAttribute("id");
                            mItemIds.add(id);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure (missing asset, bad XML) is only printed, so the key fields stay null
            // and mItemIds keeps whatever was added before the error.
            System.err.println(e);
        }

    }

    @Override
    public void doInit() {
        mContext.runOnUiThread(new Runnable() {
            public void run() {

                PlatformInterface.setLoginSuccessedListener(new PlatformInterface.OnLoginSuccessedListener() {

                    @Override
                    public void LoginCallBack(PlatformConfig pc) {
                    }
                });
                FunCellPlatformSdkApi.getInstance().init(mContext, mAppId, mAppKey, new InitCallBack() {

                    @Override
                    public void initSuccess() {
                        Log.i(TAG, "initSuccess...");
                    }

                    @Override
                    public void initFail(String errorCode, String errorMsg) {
                        Log.i(TAG, "initFail...errorCode : " + errorCode + " , errorMsg : " + errorMsg);
                    }
                });

                // On platform init success the product query starts. mHelper is assigned by
                // initGooglePlay later in this same Runnable; QueryProducts swallows any exception
                // from the query call.
                PlatformInterface.setInitPlatformCallback(new PlatformInterface.InitPlatformCallback() {

                    @Override
                    public void initSuccess() {
                        MelrarelSDK.getInstance().initNotice(mContext);
                        QueryProducts();
                    }

                    @Override
                    public void initFailure() {

                    }

                });

                FunCellPlatformSdkApi.getInstance().setWindowMode(true); // FunCell SDK 工作在悬浮窗口模式

                Resources resource = mContext.getResources();
                String pkgName = mContext.getPackageName();
                //设置退出弹窗推广图片
                MelrarelSDK.Option.exitDialogBanner = resource.getIdentifier("dialog_exit_promotion_banner", "drawable", pkgName);

                MelrarelSDK.getInstance().initialize(mContext, mAppId, mAppKey,
                        new CallBack() {
                            @Override
                            public void initSuccess() {}

                            @Override
                            public void initFail(String errorCode, String errorMsg) {}
                        }, new SessionCallback() {
                            @Override
                            public void onSessionSuccess(String sessionId, String deviceId) {
                                // The session id and device id are reported through LoginSuccess,
                                // with the device id passed in two argument positions, before the
                                // SDK's floating UI and notice dialog are shown.
                                PlatformInterface.LoginSuccess(sessionId, deviceId, deviceId, "", sessionId);

                                MelrarelSDK.getInstance().showMelrarelUI();
                                MelrarelSDK.getInstance().showNoticeDialog();
                            }

                            @Override
                            public void onSessionLogout() {
                                MelrarelSDK.getInstance().hideMelrarelUI();
                                PlatformInterface.PlatformToGameLogoutNormal();
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                // A login failure is reported with cancel code 0 and a user cancel
                                // (below) with code 1, so the game can tell the two apart.
                                PlatformInterface.LoginCancelNormal(0);
                            }

                            @Override
                            public void onSessionCancel() {
                                PlatformInterface.LoginCancelNormal(1);
                            }
                        });
                initGooglePlay();
                initGoogleApiClient();

                initBluePay();
            }


        });

    }

    /**
     * Keeps the BluePay singleton for bluePay and initializes its Client. Landscape mode is set
     * only when the result code matches the one logged as success; other codes are only logged.
     */
    private void initBluePay() {
        m_BluePay = BluePay.getInstance();
        Client.init(mContext, new BlueInitCallback() {
            @Override
            public void initComplete(String resultCode, String resultDesc) {
                if (resultCode.equals("200"))
                {
                    BluePay.setLandscape(true);
                    Log.e(TAG, "init SUCCESS");    // 初始化成功
                }
                else if (resultCode.equals("404"))
                    Log.e(TAG, "init FAIL");    // 初始化失败
                else
                    Log.e(TAG, "other FAIL");    //其他错误
            }
        });
    }

    /**
     * Creates the billing helper with the public key from config and clears totalFailure. When
     * setup succeeds, every configured SKU gets a failure count of 0. A failed setup or a thrown
     * exception sets isBuyPlay to false instead, which disables Google purchases for the rest of
     * the process.
     */
    private void initGooglePlay() {
        try {
            mHelper = new IabHelper(mContext, mBase64PublicKey);

            mHelper.enableDebugLogging(true);
            totalFailure.clear();
            Log.i(TAG, "Starting setup.");
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    Log.i(TAG, "Setup finished.");
                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        isBuyPlay = false;
                        Log.e(TAG, "Problem setting up in-app billing: "
                                + result);
                        return;
                    }
                    for (String item : mItemIds) {
                        totalFailure.put(item, 0);
                    }
                }
            });
        } catch (Exception e) {
            Log.e("PlatformInterface", "谷歌内购安装异常，可能是手机没设置google账号");
            isBuyPlay = false;
        }
    }

    /**
     * Builds a fresh list from mItemIds and asks the helper for inventory, with details for those
     * SKUs, reporting to mGotInventoryListener. It does nothing when billing is unavailable, and
     * an exception from the call is ignored.
     */
    public void QueryProducts() {
        if (isBuyPlay) {
            List<String> additionalSkuList = new ArrayList<String>();
            for (String item : mItemIds) {
                additionalSkuList.add(item);
            }
            try {
                mHelper.queryInventoryAsync(true, additionalSkuList,
                        mGotInventoryListener);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Handles the init-time and item-owned inventory query. For every purchase still held it
     * resubmits the purchase to the server through SubmitPay. On success it shows the success
     * alert, consumes the purchase, notifies the game with the payload order and resets that SKU's
     * failure count. Unlike mReGotInventoryListener, a failed submission here is only logged and
     * starts no retry.
     */
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.i(TAG, "Query inventory finished.");

            if (result.isFailure()) {
                Log.i(TAG, "Failed to query inventory: " + result);
                return;
            } else {
                Log.i(TAG, "请求产品列表成功！");
                for (String item : mItemIds) {
                    if (inventory.getSkuDetails(item) != null) {
                        Log.i(TAG, "sku item:"
                                + inventory.getSkuDetails(item).toString());
                    }
                }

                List<Purchase> ownitems = inventory.getAllPurchases();
                Log.i(TAG, "Query inventory was successful. ownitems size = "
                        + ownitems.size());

                for (int i = 0; i < ownitems.size(); i++) {
                    final Purchase purchase = ownitems.get(i);
                    Log.i(
                            TAG,
                            "补单 当前的消费已经发送到googlePlay ， key ="
                                    + purchase.getSku() + " orderid="
                                    + purchase.getOrderId() + " payload="
                                    + purchase.getDeveloperPayload());
                    SubmitPay(purchase, new SubmitPayCallback() {

                        @Override
                        public void onFinished(boolean isSuccess) {
                            if (isSuccess) {
                                ThirdSdk.this.alert(languange_ko.L_chargeBuSuccess);
                                Log.i(TAG,
                                        "补单 当前的消费已经发送到googlePlay ， key ="
                                                + purchase.getSku());

                                // SubmitPay's callback runs on the HTTP callback thread, so
                                // consumption and the inventory update are moved to the UI thread.
                                mContext.runOnUiThread(new Runnable() {
                                    public void run() {
                                        mHelper.consumeAsync(purchase,
                                                mConsumeFinishedListener);
                                        inventory.erasePurchase(purchase
                                                .getSku());
                                    }
                                });

                                // The developer payload is the game order string set in googlePay,
                                // so the game is told which order completed.
                                PlatformInterface. doPayCallback(purchase.getDeveloperPayload());
                                totalFailure.put(purchase.getSku(), 0);
                                Log.i(TAG, "purchase success 充值成功了，谢谢.");
                            } else {
                                Log.i(TAG, "purchase failure 充值失败了，谢谢.");
                            }
                        }

                    });
                }
                return;
            }

        }
    };

    @Override
    public void doLogin() {
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                MelrarelSDK.getInstance().showLoginDialog();
            }
        });
    }

    @Override
    public void doCenter(int page, String message) {
    }

    @Override
    public void doPay(Bundle bundleData) {

        money = 0.0f;
        float moneyAmount = bundleData.getFloat("MONEY");
        String order = bundleData
                .getString("ORDER_STRING");

        String itemID = bundleData
                .getString("PAY_ITEM_STRING");

        String itemName = bundleData
                .getString("PAY_ITEM_NAME");

        int itemNum = bundleData
                .getInt("PAY_ITEM_NUM");

        String multPay = bundleData.getString("PAY_PLATFORM_MULT_PAY_KEY");

        this.money = moneyAmount;
        Log.i(TAG,
                "itemID = " + itemID + " , order = " + order + " , itemName = "
                        + itemName + " , itemNum = " + itemNum + ", money="
                        + money.intValue());

        if (multPay.equalsIgnoreCase(PlatformInterface.MultPay.google.toString())) {
            googlePay(itemID, order);
        } else if (multPay.equalsIgnoreCase(PlatformInterface.MultPay.bluepay.toString())) {
            // Uses the game order as BluePay's unique charging id and the role id as the user id,
            // with fixed values for currency, SMS id and cash point.
            bluePay(order, "IDR", PlatformInterface.GetRoleID(), String.valueOf(money.intValue()), itemName, 0, "");
        }
    }

    /**
     * Opens BluePay's payment UI on the UI thread. Codes 200 and 201 take no action here. Every
     * other code, including 603, calls doPayCallback with an empty order.
     */
    private void bluePay(String uniqueCharging, String payCurrency, String userId, String Price, String productName, int publishSmsid, String cashPointSn) {

        mContext.runOnUiThread(new Runnable() {
            public void run() {
                m_BluePay.payByUI(mContext, uniqueCharging, payCurrency, userId,
                        Price, productName, publishSmsid, cashPointSn, new IPayCallback() {

                    @Override
                    public void onFinished(BlueMessage msg) {
                        if (msg.getCode() == 200 || msg.getCode() == 201) {
                            // 充值成功
                        } else if (msg.getCode() == 603) {
                            PlatformInterface.doPayCallback("");
                        } else {
                            PlatformInterface.doPayCallback("");
                        }
                    }
                });
            }
        });
    }

    /**
     * Throttles purchase launches to one per 5000 ms. With a launch at t=100000, a click at
     * t=103000 gives a difference of 3000 and is rejected, and one at t=106000 gives 6000 and is
     * accepted. The order is stored in mPendingOrder and also passed as the purchase's developer
     * payload, so the two can be matched when the purchase finishes.
     */
    private void googlePay(String itemID, final String order) {
        if (!isBuyPlay) {
            Log.i("PlatformInterface", "google内购安装失败！");
        } else {
            Calendar c = Calendar.getInstance();
            long time = c.getTimeInMillis();
            if (time - currentPayTime > 5000) {
                currentPayTime = time;
                mPendingOrder = order;
                mContext.runOnUiThread(new Runnable() {
                    public void run() {
                        mHelper.launchPurchaseFlow(mContext, // 支付买东西
                                itemID, RC_REQUEST2, mPurchaseFinishedListener,
                                order);
                    }
                });
            } else {
                Log.i(TAG, "充值点击不要太快！");
            }

        }
    }

    @Override
    public void doRegister() {
    }

    @Override
    public void GameToPlatformLogout() {
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                MelrarelSDK.getInstance().logout();
            }
        });
    }

    @Override
    public void doBBS() {
    }

    @Override
    public void doFeedback() {
    }

    @Override
    public String getPlatFormName() {
        return null;
    }

    @Override
    public int getPlatFormId() {
        return 0;
    }

    @Override
    public String getDownloadUrl() {
        return null;
    }

    @Override
    public void TotalUI(String message) {
    }

    @Override
    public void showLogo() {
    }

    @Override
    public void startCopyFiles() {
    }

    @Override
    public void doAntiAddictionQuery(String param, String callback) {
    }

    @Override
    public void doSdkStatistics() {
    }

    @Override
    public void doSdkNotifyZone() {
    }

    @Override
    public void doLevelChange() {
    }

    @Override
    public void doActivateStaticstics() {
    }

    @Override
    public void doIntoGameStaticstics() {
        mContext.runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }


    @Override
    public void doSdkOther(int type, String mess) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    /**
     * MelrarelSDK lifecycle calls are forwarded on the UI thread.
     */
    @Override
    public void onResume() {
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                MelrarelSDK.getInstance().onResume();
            }
        });
    }

    @Override
    public void onPause() {
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                MelrarelSDK.getInstance().onPause();
            }

        });
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * Shuts down the BluePay client.
     */
    @Override
    public void onDestroy() {
        Client.exit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        FunCellPlatformSdkApi.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    public static final int ReCode = 10001; // (arbitrary) request code for the
    // purchase flow
    private static final int RC_REQUEST2 = 10001; // (arbitrary) request code
    // for the purchase flow
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message type is carried in arg1 rather than what, and only TOAST is acted on.
            switch (msg.arg1) {
                case TOAST:
                    String Tips = (String) msg.obj;
                    Toast.makeText(mContext, Tips, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Static listener for every consumeAsync call here; it only logs, since crediting the game has
     * already happened through doPayCallback.
     */
    private static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.i(TAG, "Consumption finished. Purchase: " + purchase
                    + ", result: " + result);
            if (result.isSuccess()) {
                Log.i(TAG, "Consumption successful. Provisioning.");
            } else {
                Log.i(TAG, "充值失败了，谢谢." + result);
            }
            Log.i(TAG, "End consumption flow.");

        }

    };

    /**
     * Result of launchPurchaseFlow. On failure, response 7 re-runs QueryProducts so owned
     * purchases are resubmitted, and any other response shows a failure toast. A success with a
     * payload other than mPendingOrder is rejected. Otherwise the purchase goes to SubmitPay: on
     * server success it is consumed, its counter is reset and the game is notified; on failure
     * ReplayPay starts the retry dialog.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            try {
                Log.i(TAG, "Purchase finished: " + result + ", purchase: "
                        + purchase);

                if (result.isFailure()) {
                    if (result.getResponse() == 7) {
                        QueryProducts();
                        Log.i(TAG, "正在对当前的丢的单进行补单");
                    } else {
                        ShowPayError(
                                languange_ko.L_chargeFauilure);
                        Log.i(TAG, "当前支付成功的Error purchasing：" + result);
                    }
                    return;
                }
                if (!verifyDeveloperPayload(purchase)) {
                    ShowPayError(
                            languange_ko.L_chargeFauilure);
                    return;
                }

                final String key = purchase.getSku();
                Log.i(TAG, "当前支付成功的ＫＥＹ为:" + key + "　，正在同步……");

                SubmitPay(purchase, new SubmitPayCallback() {

                    @Override
                    public void onFinished(boolean isSuccess) {
                        if (isSuccess) {
                            // Success is announced before consumption runs, since consumption
                            // happens asynchronously on the UI thread.
                            alert(languange_ko.L_chargeSuccess);
                            Log.i(TAG, "当前的消费已经发送到googlePlay");

                            mContext.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    mHelper.consumeAsync(purchase,
                                            mConsumeFinishedListener);
                                }
                            });

                            totalFailure.put(purchase.getSku(), 0);
                            PlatformInterface.
                                    doPayCallback(purchase.getDeveloperPayload());
                            Log.i(TAG, "充值成功了，谢谢.");

                        } else {
                            ReplayPay(purchase.getSku());
                        }
                    }

                });

            } catch (Exception e) {
                // Exceptions anywhere in the handling, including inside SubmitPay's setup, are
                // only logged, and the game gets no callback for this purchase.
                MyLog.e(TAG, "充值有错误：" + e.getMessage());
            }
        }

    };

    /**
     * Verifies the developer payload of a purchase.
     */
    private boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();

        return payload != null && payload.length() > 0
                && payload.equals(mPendingOrder);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.i(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
                + data);
        // Melrarel sees every result before the sign-in, achievements and billing handling below.
        MelrarelSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // Both sign-in flags are cleared whatever the result, so a later connection failure
            // can start resolution again. The client reconnects only on RESULT_OK.
            mSignInClicked = false;
            mResolvingConnectionFailure = false;
            if (resultCode == Activity.RESULT_OK) {
                Log.e(TAG, "RC_SIGN_IN");
                mGoogleApiClient.connect();
            }
        }

        // sIsSetting keeps a second result from scheduling another reset while one is pending.
        if (requestCode == RC_UNUSED && sIsShowAchievements && !sIsSetting) {
            sIsSetting = true;
            // After 1000 ms the guard is cleared, letting showGoogleGameCenter open the
            // achievements screen again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "set sIsShowAchievements false");
                    sIsShowAchievements = false;
                    sIsSetting = false;
                }
            }, 1000);
        }

        // This compares resultCode, not requestCode, with RC_SIGNOUT; a match while connected
        // disconnects the client and clears the achievements guard.
        if (resultCode == RC_SIGNOUT && mGoogleApiClient.isConnected()) {
            Log.e(TAG, "google set sign out!");
            mGoogleApiClient.disconnect();
            sIsShowAchievements = false;
        }

        if (mHelper != null) {
            // Pass on the activity result to the helper for handling
            if (isBuyPlay) {
                if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                    Log.i(TAG, "onActivityResult(success)!");
                } else {
                    Log.i(TAG, "onActivityResult handled by IABUtil.");
                }
            }
        }
    }

    /**
     * Reports whether the server accepted a submitted purchase; it is called from the HTTP
     * callback thread.
     */
    static private interface SubmitPayCallback {
        public void onFinished(boolean isSuccess);
    }

    /**
     * Per-SKU count of failed server submissions, shared across instances because it is static.
     * initGooglePlay clears it, and each successful submission sets the SKU back to 0. ReplayPay
     * allows retries while the count is 3 or less.
     */
    private static HashMap<String, Integer> totalFailure = new HashMap<String, Integer>();

    /**
     * Posts a purchase's fields, plus an MD5 sign, to the platform's pay callback URL on a new
     * thread. The callback receives true only when the response is non-null, non-empty and
     * contains "success": a body of {"status":"success"} gives true, while an empty body, null or
     * an error response gives false.
     */
    private void SubmitPay(final Purchase mypurchase,
                           final SubmitPayCallback callback) {

        HashMap<String, String> valueMap = new HashMap<String, String>();

        valueMap.put("f_orderid", mypurchase.getDeveloperPayload());
        valueMap.put("g_orderid", mypurchase.getOrderId());
        valueMap.put("g_package_name", mypurchase.getPackageName());
        valueMap.put("g_product_id", mypurchase.getSku());
        valueMap.put("g_pay_time", mypurchase.getPurchaseTime() + "");
        valueMap.put("g_purchase_state", mypurchase.getPurchaseState() + "");
        valueMap.put("g_purchase_token", mypurchase.getToken());
        // String concatenation turns a null signature into the text "null", both here and in the
        // signed string.
        valueMap.put("g_signature", mypurchase.getSignature() + "");

        // The hashed string is built in a fixed field order, independent of the HashMap's
        // unspecified order, with g_pay_time before g_product_id. For example:
        // "f_orderid=O&g_orderid=G&g_package_name=P&g_pay_time=T&g_product_id=S&g_purchase_state=0&g_purchase_token=K&g_signature=Z#"
        // followed by mFuncellKey.
        String tmp = "f_orderid=" + mypurchase.getDeveloperPayload()
                + "&g_orderid=" + mypurchase.getOrderId() + "&g_package_name="
                + mypurchase.getPackageName() + "&g_pay_time="
                + mypurchase.getPurchaseTime() + "&g_product_id="
                + mypurchase.getSku() + "&g_purchase_state="
                + mypurchase.getPurchaseState() + "&g_purchase_token="
                + mypurchase.getToken() + "&g_signature="
                + mypurchase.getSignature() + "#" + mFuncellKey;

        String Value_md5 = Utils.stringTo32LowerCaseMD5(tmp);

        valueMap.put("sign", Value_md5);
        // The URL comes from the platform config held by PlatformInterface, so the platform config
        // must be loaded before any purchase is submitted.
        final String url = PlatformInterface.getM_platformConfig()
                .getFunc_pay_callback();
        Log.i(TAG, "mPayCallbackUrl = " + url);
        Log.i(TAG, "Value_md5：" + Value_md5);
        Log.i(TAG, "originjson" + mypurchase.getOriginalJson());
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The current time in milliseconds is used as the request's tag, so each post gets
                // its own tag.
                HttpUtils.getInstance(mContext).post(
                        String.valueOf(System.currentTimeMillis()), url, valueMap,
                        new HttpUtils.FuncellResponseCallback() {
                            @Override
                            public void onResponse(String response) {
                                if (response == null) {
                                    callback.onFinished(false);
                                } else if (response != null
                                        && response.length() > 0
                                        && response.indexOf("success") >= 0) {
                                    MyLog.i("ThirdSdk", "充值成功:" + response);
                                    callback.onFinished(true);
                                } else {
                                    MyLog.i("ThirdSdk",
                                            "返回有错误，值为：" + response);
                                    callback.onFinished(false);
                                }
                            }

                            @Override
                            public void onErrorResponse(String error) {
                                callback.onFinished(false);

                            }

                        });
            }
        }).start();

    }

    /**
     * Shows a one-button dialog on the UI thread, so it can be called from HTTP callback threads.
     */
    public void alert(final String string) {
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder bld = new AlertDialog.Builder(mContext);
                bld.setTitle(languange_ko.L_Title_tishi);
                bld.setMessage(string);
                bld.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                bld.create().show();

            }
        });
    }

    /**
     * Counts a failed submission for the SKU and shows a dialog on the UI thread. While the count
     * is 3 or less and billing is available, pressing OK re-queries inventory for just that SKU
     * through mReGotInventoryListener; otherwise it shows the maximum-retry message and stops.
     * Starting from 0, failures one to three each offer a retry, and the fourth shows the final
     * message.
     */
    void ReplayPay(final String key) {
        Integer _value = totalFailure.get(key);
        // SKUs that were never seeded (not in config, or setup failed) start counting from 0.
        if (_value == null) {
            _value = 0;
        }
        _value++;
        totalFailure.put(key, _value);

        mContext.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder bld = new AlertDialog.Builder(mContext);
                bld.setTitle(languange_ko.L_Title_tishi);
                final Integer value = totalFailure.get(key);

                if (value <= 3 && isBuyPlay) {
                    bld.setMessage(languange_ko.L_ChargeBu_tishi);
                } else {
                    bld.setMessage(languange_ko.L_ChargeBuMax_mess);
                }
                bld.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (value <= 3 && isBuyPlay) {
                            List<String> additionalSkuList = new ArrayList<String>();
                            Log.i(TAG, "当前的产品key=" + key + "　正在补单。");
                            additionalSkuList.add(key);
                            try {
                                mHelper.queryInventoryAsync(true, additionalSkuList,
                                        mReGotInventoryListener);
                            } catch (Exception e) {
                            }
                        }
                        dialog.dismiss();
                    }
                });
                bld.create().show();
            }
        });
    }

    private static final int TOAST = 3;

    /**
     * Wraps the text in a TOAST message so mHandler can show it from whatever thread calls this.
     */
    private void ShowPayError(String string) {
        Message msg = new Message();
        msg.arg1 = TOAST;
        msg.obj = string;
        mHandler.sendMessage(msg);
    }

    /**
     * Retry path used by ReplayPay. Like mGotInventoryListener it resubmits each owned purchase,
     * consuming and crediting on success, but a failed submission calls ReplayPay again. That
     * chain continues until the SKU's count passes 3 or a submission succeeds and resets it.
     */
    private IabHelper.QueryInventoryFinishedListener mReGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             final Inventory inventory) {
            Log.i(TAG, "mReGotInventoryListener inventory finished.");

            if (result.isFailure()) {
                Log.i(TAG, "mReGotInventoryListener to query inventory: "
                        + result);
                return;
            } else {
                Log.i(TAG, "mReGotInventoryListener 请求产品列表成功！");
                final List<Purchase> ownitems = inventory.getAllPurchases();
                Log.i(TAG,
                        "mReGotInventoryListener inventory was successful. ownitems size = "
                                + ownitems.size());

                for (int i = 0; i < ownitems.size(); i++) {
                    final Purchase purchase = ownitems.get(i);
                    Log.i(
                            TAG,
                            "补单 当前的消费已经发送到googlePlay ， key ="
                                    + purchase.getSku() + " orderid="
                                    + purchase.getOrderId() + " payload="
                                    + purchase.getDeveloperPayload());
                    SubmitPay(purchase, new SubmitPayCallback() {
                        public void onFinished(boolean isSuccess) {
                            if (isSuccess) {
                                alert(languange_ko.L_chargeBuSuccess);
                                Log.i(TAG,
                                        "mReGotInventoryListener"
                                                + "补单 当前的消费已经发送到googlePlay ， key ="
                                                + purchase.getSku());

                                mContext.runOnUiThread(new Runnable() {
                                    public void run() {
                                        mHelper.consumeAsync(purchase,
                                                mConsumeFinishedListener);
                                        inventory.erasePurchase(purchase
                                                .getSku());
                                    }
                                });
                                PlatformInterface. doPayCallback(purchase.getDeveloperPayload());
                                Log.i(TAG,
                                        "mReGotInventoryListener purchase success 充值成功了，谢谢.");
                                totalFailure.put(purchase.getSku(), 0);
                            } else {
                                ReplayPay(purchase.getSku());
                            }
                        }
                    });
                }
            }

        }
    };


    private GoogleApiClient mGoogleApiClient;
    /**
     * Set while a sign-in resolution is in progress, so repeated connection failures do not start
     * a second one.
     */
    private boolean mResolvingConnectionFailure = false;
    private boolean mSignInClicked = false;
    /**
     * Starts true, so the very first connection failure starts resolution even without a sign-in
     * request; the failure handler then clears it.
     */
    private boolean mAutoStartSignInFlow = true;
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_SIGNOUT = 10001;
    /**
     * Guard against opening the achievements screen twice; it is cleared one second after the
     * screen returns, or on the sign-out path.
     */
    private boolean sIsShowAchievements = false;
    private boolean sIsSetting = false;


    @Override
    public int exitGame() {
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                MelrarelSDK.getInstance().showExitDialog();
            }
        });
        return 1;
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void doFacebookShare(final String title, final String caption, final String description,
                                final String imageUrl, final String linkUrl) {
        mContext.runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    @Override
    public void doFacebookInvitation() {
    }

    @Override
    public void showGoogleGameCenterDialog() {
        Log.e(TAG, "showGoogleGameCenterDialog");
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showGoogleGameCenter();
            }
        });
    }

    @Override
    public void unlockGoogleGameAchievements(final String achievementsID) {
        Log.i(TAG, "unlockGoogleGameAchievements(" + achievementsID + ")");
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                unlockAchievements(achievementsID);
            }
        });
    }

    /**
     * Builds the Google API client for Plus and Games without connecting it. Connection starts
     * only from onSignIn, a successful RC_SIGN_IN result or a suspension, where
     * onConnectionSuspended reconnects.
     */
    private void initGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle connectionHint) {
                        Log.e(TAG, "onConnected");
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        if (mGoogleApiClient != null) {
                            mGoogleApiClient.connect();
                        }
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        Log.e(TAG, "onConnectionFailed");
                        if (mResolvingConnectionFailure) {
                            Log.d(TAG, "onConnectionFailed(): already resolving");
                            return;
                        }

                        // Resolution runs only after an explicit sign-in request or on the first
                        // automatic attempt. Both triggers are cleared first, so a failure that
                        // cannot be resolved does not loop.
                        if (mSignInClicked || mAutoStartSignInFlow) {
                            mAutoStartSignInFlow = false;
                            mSignInClicked = false;
                            mResolvingConnectionFailure = true;

                            // If resolution could not be started, the in-progress flag is dropped
                            // so a later failure can try again.
                            if (!BaseGameUtils.resolveConnectionFailure(mContext,
                                    mGoogleApiClient, connectionResult,
                                    RC_SIGN_IN, "")) {
                                mResolvingConnectionFailure = false;
                            }
                        }
                    }
                })
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .build();
    }

    // 启动登录
    private void onSignIn() {
        // Marks the attempt as user-requested, so a connection failure leads to resolution rather
        // than being ignored.
        mSignInClicked = true;
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    // 注销登录
    private void onSignOut() {
        mSignInClicked = false;
        if (mGoogleApiClient.isConnected()) {
            Games.signOut(mGoogleApiClient);
            mGoogleApiClient.disconnect();
        }
    }

    //是否登录谷歌账号
    private boolean isSignedIn() {
        return (mGoogleApiClient != null && mGoogleApiClient.isConnected());
    }

    /**
     * When not connected, this only starts sign-in and the achievement is not unlocked, so the
     * caller must request it again after connecting. runOnUiThread runs the sign-in at once when
     * it is already on the UI thread.
     */
    private void unlockAchievements(String achievementsID) {
        if (isSignedIn()) {
            //解锁成就
            Games.Achievements.unlock(mGoogleApiClient, achievementsID);
        } else {
            mContext.runOnUiThread(new Runnable() {
                public void run() {
                    onSignIn();
                }
            });
        }
    }

    // 显示google game center
    private void showGoogleGameCenter() {
        // Same sign-in fallback as unlockAchievements. When connected, the guard is set before the
        // screen opens and is reset through the RC_UNUSED branch of onActivityResult.
        if (isSignedIn()) {

            if (sIsShowAchievements) {
                Log.e(TAG, "showAchievements ing");
                return;
            } else {
                sIsShowAchievements = true;
            }
            mContext.startActivityForResult(
                    Games.Achievements.getAchievementsIntent(mGoogleApiClient),
                    RC_UNUSED);
        } else {
            mContext.runOnUiThread(new Runnable() {
                public void run() {
                    onSignIn();
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Permission results go only to MelrarelSDK.
        MelrarelSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void efunTrackingFinshGuideEvent() {

    }
}
