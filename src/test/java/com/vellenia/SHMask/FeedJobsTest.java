package com.vellenia.SHMask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.vellenia.SHMask.app.MvpApp;
import com.vellenia.SHMask.beauty.BeautyFragment;
import com.vellenia.SHMask.html.HtmlActivity;
import com.vellenia.SHMask.ranking.RankingFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubs.ShMaskServer;

/** Ranking, beauty feed, article page. */
public class FeedJobsTest extends AppTest {
    private static final String ACCOUNT = "13800138000";

    /** Another user with points, made through the server's own calls. */
    private void otherUser(String phone, int points) throws Exception {
        OkHttpClient client = new OkHttpClient();
        // sendCode_1 opens a session, and its cookie header is replayed on the login and points
        // calls so both count for phone.
        Response sent = client.newCall(new Request.Builder().url(server.url() + "/api/app/sendCode_1")
                .post(new FormBody.Builder().add("contactKey", phone).build()).build()).execute();
        String cookie = sent.header("cookie");
        client.newCall(new Request.Builder().url(server.url() + "/api/app/loginAndRegiWithCode").header("Cookie", cookie)
                .post(new FormBody.Builder().add("phone", phone).add("code", server.codeFor(phone)).build()).build()).execute().close();
        // Points are posted as a JSON body {"integral": points}.
        client.newCall(new Request.Builder().url(server.url() + "/api/app/integral/add").header("Cookie", cookie)
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"integral\":" + points + "}")).build()).execute().close();
    }

    /**
     * Selects a bottom tab, and the one-second idle lets it load before its view is looked up.
     */
    private View tab(Activity main, int item, Class<?> fragment) {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(item);
        idleFor(1000);
        return fragment(main, fragment);
    }

    /**
     * Scrolls first, because only bound rows have a view holder.
     */
    private View row(View list, int position) {
        RecyclerView recy = list.findViewById(R.id.recy);
        recy.scrollToPosition(position);
        idleFor(50);
        return recy.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Scrolls the list from its top to its bottom, where it loads more. */
    private void scrollToBottom(View list) {
        // 100000 px is past the end of these lists, so the scroll stops at the last row and
        // triggers loading more.
        row(list, 0);
        ((RecyclerView) list.findViewById(R.id.recy)).scrollBy(0, 100000);
        idleFor(1000);
    }

    /**
     * Opens a tab while the server is down, sees its no-data view, then taps retry with the
     * server back.
     */
    private View tabAfterRetry(Activity main, int item, Class<?> fragment, int noData, int retry) {
        System.setProperty("shmask.server", "http://127.0.0.1:9");
        View list = tab(main, item, fragment);
        waitFor(() -> list.findViewById(noData).isShown());
        System.setProperty("shmask.server", server.url());
        list.findViewById(retry).performClick();
        idleFor(1000);
        return list;
    }

    /** A pull to refresh while the server is down ends with the list free to touch again. */
    private void refreshFailsAndFreesTheList(View list, int swipe) {
        System.setProperty("shmask.server", "http://127.0.0.1:9");
        ShadowToast.reset();
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(list.findViewById(swipe), "mListener")).onRefresh();
        idleFor(1000);
        waitForToast(MvpApp.ERROR_MESSAGE);
        View recy = list.findViewById(R.id.recy);
        // False means the list's touch listener no longer swallows touches after the failed
        // refresh.
        assertFalse(shadowOf(recy).getOnTouchListener().onTouch(recy, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
    }

    @Test
    public void ranking() throws Exception {
        for (int i = 0; i < 11; i++) {
            // Eleven users with 100 to 200 points. i=9 gives 13900000090 with 190, and i=10 gives
            // 13900000001 with 200.
            otherUser("139000000" + (i % 10) + (i / 10), 100 + i * 10);
        }
        Activity main = logIn(ACCOUNT);
        // With 150 the user is rank 7: five users have more and the one tied at 150 is also ranked
        // ahead.
        server.account(ACCOUNT).integrals = 150;
        View list = tabAfterRetry(main, R.id.navigation_dashboard, RankingFragment.class, R.id.noDataTv, R.id.noDataTv);
        RecyclerView recy = list.findViewById(R.id.recy);
        // 12 is the user's own card, the ten highest (200 down to 120, with both 150s), and the
        // footer.
        waitFor(() -> recy.getAdapter().getItemCount() == 12 && text(row(list, 0), R.id.integralSelf).equals("150"));
        assertEquals("7", text(row(list, 0), R.id.rankSelfTv));
        assertEquals("积分:200", text(row(list, 1), R.id.integralTv));
        assertEquals("1", text(row(list, 1), R.id.rankNum));
        assertEquals("积分:120", text(row(list, 10), R.id.integralTv));

        scrollToBottom(list);
        // The second page adds the last two (110 and 100), making 14 with the footer.
        waitFor(() -> recy.getAdapter().getItemCount() == 14);
        assertEquals("积分:100", text(row(list, 12), R.id.integralTv));
        scrollToBottom(list);
        waitFor(() -> text(row(list, 13), R.id.footerTv).equals("已经到底啦") && row(list, 13).isShown());

        // Row 2 is second place, 190 points, which is 13900000090.
        row(list, 2).findViewById(R.id.thumbsIv).performClick();
        waitForToast("点赞成功");
        assertEquals("1", text(row(list, 2), R.id.pointNum));
        assertEquals(1, server.account("13900000090").tops);
        row(list, 2).findViewById(R.id.thumbsIv).performClick();
        assertEquals("已经点过赞啦，不能再点哦", ShadowToast.getTextOfLatestToast());

        // At 300 the user is first after a refresh: the first page reloads to 12 items, with 300
        // on row 1 and rank 1 on the own card.
        server.account(ACCOUNT).integrals = 300;
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(list.findViewById(R.id.swipe_container), "mListener")).onRefresh();
        idleFor(1000);
        waitFor(() -> recy.getAdapter().getItemCount() == 12 && text(row(list, 1), R.id.integralTv).equals("积分:300")
                && text(row(list, 0), R.id.rankSelfTv).equals("1"));
        refreshFailsAndFreesTheList(list, R.id.swipe_container);
    }

    @Test
    public void beautyFeedAndArticle() {
        Activity main = logIn(ACCOUNT);
        // The feed's no-data view and retry button have ids of their own, unlike the ranking tab,
        // where one view is both.
        View feed = tabAfterRetry(main, R.id.navigation_notifications, BeautyFragment.class, R.id.noDataRl, R.id.noDataTvs);
        RecyclerView recy = feed.findViewById(R.id.recy);
        // Four items are three articles and the footer; each page adds three more until all seven
        // are shown.
        waitFor(() -> recy.getAdapter().getItemCount() == 4);
        assertEquals("补水的三个时间", text(row(feed, 0), R.id.titleTv));
        waitFor(() -> ((ImageView) row(feed, 0).findViewById(R.id.contentIv)).getDrawable() != null);
        View first = row(feed, 0);
        // The second row starts below the first row's item layout, so the rows do not overlap.
        assertTrue(recy.findViewHolderForAdapterPosition(1).itemView.getTop() >= first.getTop() + first.findViewById(R.id.itemLL).getBottom());
        scrollToBottom(feed);
        waitFor(() -> recy.getAdapter().getItemCount() == 7);
        assertEquals("油性皮肤的保养", text(row(feed, 3), R.id.titleTv));
        scrollToBottom(feed);
        waitFor(() -> recy.getAdapter().getItemCount() == 8);
        scrollToBottom(feed);
        waitFor(() -> "已经到底啦".equals(text(row(feed, 7), R.id.footerTv)));
        assertEquals(8, recy.getAdapter().getItemCount());

        // A newer article is added on the server and the first one's view count changed, so the
        // refresh must pick up both.
        ShMaskServer.Tip added = new ShMaskServer.Tip();
        added.createTime = "2026-11-30 09:30:00";
        added.htmlId = "tip8.html";
        added.title = "新的一篇";
        added.cover = "cover2.png";
        server.tips.add(added);
        server.tips.get(0).seeNum = 11;
        ((SwipeRefreshLayout) feed.findViewById(R.id.refresh)).setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(feed.findViewById(R.id.refresh), "mListener")).onRefresh();
        waitFor(() -> !((SwipeRefreshLayout) feed.findViewById(R.id.refresh)).isRefreshing());
        assertEquals("新的一篇", text(row(feed, 0), R.id.titleTv));
        // The old first article is now row 1 and shows its new count of 11.
        assertEquals("11", text(row(feed, 1), R.id.watchNum));
        scrollToBottom(feed);
        waitFor(() -> recy.getAdapter().getItemCount() == 7);
        assertEquals("夜间护肤顺序", text(row(feed, 3), R.id.titleTv));

        // Opening the article raises its count from 20 to 21 in the list behind it.
        assertEquals("20", text(row(feed, 2), R.id.watchNum));
        row(feed, 2).findViewById(R.id.itemLL).performClick();
        Activity article = next(main);
        assertTrue(article instanceof HtmlActivity);
        WebView web = article.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/webHtml/html/tip2.html"));
        // Reporting 100% loaded shows the article's main layout.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertTrue(article.findViewById(R.id.mainRl).isShown());
        waitFor(() -> "21".equals(text(row(feed, 2), R.id.watchNum)));
        waitFor(() -> ((ImageView) article.findViewById(R.id.titleImage)).getDrawable() != null);

        // A like raises the list row's count to 2; a second like is refused with a toast.
        article.findViewById(R.id.topIv).performClick();
        waitForToast("点赞成功");
        assertEquals("2", text(row(feed, 2), R.id.complimentsNum));
        article.findViewById(R.id.topIv).performClick();
        assertEquals("已经点过赞啦，不然再点哦", ShadowToast.getTextOfLatestToast());

        // Sharing to a friend from the article also ends in the not-installed toast.
        article.findViewById(R.id.linkIv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.haoYou).performClick();
        waitForToast("用户未安装微信");
        refreshFailsAndFreesTheList(feed, R.id.refresh);
    }
}
