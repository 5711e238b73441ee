/*
 * Loads the points ranking page by page, sends a like to another user, and fetches the current
 * user's own points summary. Each is an asynchronous HTTP call that carries the session cookie
 * stored in SPUtils. Every callback parses the JSON reply and treats only a status string of "200"
 * as success. Results go back through the attached view, which is checked for null first because a
 * reply can arrive after the view has detached. Ranking errors reach the user only when the caller
 * asks for toasts, while the like and self-summary calls always report them.
 */
package com.vellenia.SHMask.ranking;

import com.google.gson.Gson;
import com.vellenia.SHMask.app.MvpApp;
import com.vellenia.SHMask.mvp.BasePresenterImpl;
import com.vellenia.SHMask.okhttp.CallBackUtil;
import com.vellenia.SHMask.okhttp.OkhttpUtil;
import com.vellenia.SHMask.ranking.bean.RankData;
import com.vellenia.SHMask.utils.LogUtils;
import com.vellenia.SHMask.utils.SPUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RankingPresenter extends BasePresenterImpl<RankingContract.View> implements RankingContract.Presenter {
    /**
     * Checks connectivity before building the request, so an offline device gets an immediate
     * toast and no call is made. page and limit are passed through unchanged as query parameters,
     * and isRefresh is only echoed back to the view so it can decide whether to replace or append
     * rows.
     */
    @Override
    public void getRanking(String page, String limit, final boolean isShowToast, final boolean isRefresh) {
        if (!OkhttpUtil.isNetworkConnected(MvpApp.mCtx)) {
            mView.showToast("网络连接出错，请检查当前是否有网络");
            return;
        }

        Map<String, String> header = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        // Sends the cookie saved by a successful code request or registration; an empty string is
        // sent when none is stored.
        header.put("Cookie", SPUtils.get("Cookie", ""));
        params.put("page", page);
        params.put("limit", limit);
        OkhttpUtil.okHttpGet("https://api.example/api/app/integral/rankingUserWithSelf", params, header, new CallBackUtil.CallBackString() {
            // When isShowToast is false a network failure is silent toward the view: noData is not
            // called, so a background refresh leaves the current list alone.
            @Override
            public void onFailure(Call call, Exception e) {
                LogUtils.e(e.toString());
                if (mView != null && isShowToast) {
                    mView.showToast(MvpApp.ERROR_MESSAGE);
                    mView.noData();
                }
            }

            @Override
            public void onResponse(String response) {
                try {
                    LogUtils.e(response);
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("200")) {
                        Gson gson = new Gson();
                        // The whole reply is parsed a second time with Gson into RankData; the
                        // JSONObject pass above only serves to read status.
                        RankData dataBean = gson.fromJson(response, RankData.class);
                        if (dataBean.getData() != null) {
                            if (mView != null) {
                                // An empty records list still goes to getRankingSuccess, with the
                                // second flag true. For example, asking for a page past the last
                                // one yields an empty list and true, while a page with 10 rows
                                // yields false.
                                if (dataBean.getData().getRecords().size() != 0) {
                                    mView.getRankingSuccess(dataBean.getData().getRecords(), false, isRefresh);
                                } else {
                                    mView.getRankingSuccess(dataBean.getData().getRecords(), true, isRefresh);
                                }
                            }
                        } else {
                            if (mView != null && isShowToast) {
                                mView.showToast("暂无数据");
                                mView.noData();
                            }
                        }
                    } else {
                        if (mView != null && isShowToast) {
                            mView.showToast("获取失败");
                            mView.noData();
                        }
                    }
                    LogUtils.e(response);
                } catch (Exception e) {
                    if (mView != null && isShowToast) {
                        mView.showToast("获取失败");
                        mView.noData();
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts a like for toId. position is kept only to hand back to upPointSuccess, so the view can
     * update that row without reloading.
     */
    @Override
    public void upPoints(final String toId, final int position) {
        Map<String, String> params = new HashMap<>();
        params.put("toId", toId + "");
        Map<String, String> header = new HashMap<>();
        header.put("Cookie", SPUtils.get("Cookie", ""));
        OkhttpUtil.okHttpPost("https://api.example/api/app/top/addWithUser", params, header, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                if (mView != null) {
                    mView.showToast("点赞失败");
                }
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("200")) {
                        if (mView != null) {
                            mView.showToast("点赞成功");
                            mView.upPointSuccess(toId, position);
                        }
                    } else if (mView != null) {
                        mView.showToast("点赞失败");
                    }
                } catch (JSONException e) {
                    if (mView != null) {
                        mView.showToast("点赞失败");
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Unlike getRanking there is no connectivity check, so an offline device falls into onFailure
     * and gets the generic error plus noData.
     */
    @Override
    public void getIntegralSelf() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", SPUtils.get("Cookie", ""));
        OkhttpUtil.okHttpGet("https://api.example/api/app/integral/getSelf", null, headers, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                if (mView != null) {
                    mView.showToast(MvpApp.ERROR_MESSAGE);
                    mView.noData();
                }
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d(response);
                try {
                    JSONObject resJson = new JSONObject(response);
                    String status = resJson.getString("status");
                    if (status.equals("200")) {
                        // data is read as text and parsed again into an object; a missing data key
                        // throws JSONException before the null check is reached.
                        String data = resJson.getString("data");

                        if (data != null) {
                            JSONObject info = new JSONObject(data);

                            String icon = ""; //用户头像
                            String nikeName = ""; //用户昵称
                            // User is nested inside data. If it, portrait or username is missing,
                            // getString throws and the catch shows the data-error toast, so
                            // setIntegral is not called.
                            String User = info.getString("User");
                            if (User != null) {
                                JSONObject user = new JSONObject(User);
                                icon = user.getString("portrait");
                                nikeName = user.getString("username");
                            }

                            if (mView != null) {
                                // integrals, tops and rank are passed on as strings exactly as the
                                // server sent them.
                                mView.setIntegral(info.getString("integrals"), info.getString("tops"), info.getString("rank"), icon, nikeName);
                            }
                        }
                    } else {
                        // On a non-200 status the server's own message text is shown, not a fixed
                        // one.
                        if (mView != null) {
                            mView.showToast(resJson.getString("message"));
                            mView.noData();
                        }
                    }
                } catch (JSONException e) {
                    if (mView != null) {
                        mView.showToast("数据异常");
                        mView.noData();
                    }
                    e.printStackTrace();
                }
            }
        });
    }
}
