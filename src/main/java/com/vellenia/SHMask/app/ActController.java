/*
 * Tracks activities in two ways. Callers fill a static list with saveAct, then finish one entry
 * with actExit or all of them with allActExit. A single current activity is kept on a lazily
 * created shared instance. toLogin restarts the app at a given screen in a fresh task.
 */
package com.vellenia.SHMask.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class ActController {

    /**
     * Shared by all callers; the list allows duplicates, and actExit removes only the first match.
     */
    private static List<Activity>actList=new ArrayList<>();
    private Activity activity;
    private static ActController instance;

    public static ActController getInstance() {
        if (instance == null) {
            instance = new ActController();
        }
        return instance;
    }
    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * 保存当前页面
     * @param act
     */
    public static void saveAct(Activity act){
        actList.add(act);
    }

    /**
     * 销毁当前页面
     * @param act
     */
    public static void actExit(Activity act){
        if(!act.isFinishing()){
            act.finish();
        }
        actList.remove(act);
    }
    /**
     * 销毁全部页面
     */
    public static void allActExit(){
        for (Activity act:actList) {
            if(!act.isFinishing()){
                act.finish();
            }
        }
        actList.clear();
    }

    /**
     * 返回登录页面
     * @param t 要返回的实体
     * @param loginOut 退出登录(loginOut)
     */
    public static<T> void toLogin(Context context, Class<T> t, String loginOut){
        // NEW_TASK combined with CLEAR_TASK clears the existing task, so the target becomes its
        // only screen; loginOut is passed as the loginOut extra.
        context.startActivity(new Intent(context,t).putExtra("loginOut",loginOut).
                setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

}
