/*
 * Drives the neighbourhood-topic screens end to end against the test backend: browsing, liking and
 * unliking posts, opening a post to view pictures, comment, like, report and close it, publishing
 * with an uploaded photo, and managing one's own posts. posts() primes the all-boards list and the
 * detail of post 900 before every test, and a test that needs another answer replaces it with
 * answer() before starting the app. The static helpers find views by type or text, tap with the
 * delays the app needs and pick photos, and HousePublishTest reuses them. Each test checks what
 * the app sent by reading server.last and server.requests afterwards.
 */
package com.smart.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.smart.community.AppDriver;
import com.smart.community.BackendTestBase;
import com.smart.community.R;
import com.smart.community.data.RoomsData;
import com.smart.community.data.UserData;
import com.smart.community.net.entity.RoomDetail;
import com.smart.community.ui.activity.LoginActivity;
import com.smart.community.ui.activity.MinePublishActivity;
import com.smart.community.ui.activity.NeighboarTopicActivity;
import com.smart.community.ui.activity.NeighboarTopicDetailActivity;
import com.smart.community.ui.activity.NeighboarTopicPublishActivity;
import com.smart.community.ui.fragment.LifeFragment;

import org.junit.Before;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ForumTest extends BackendTestBase {
    /**
     * JSON of post 900, rebuilt per test because its image URLs embed the server address; it
     * starts with 3 likes and hasGood 0, so the first like tap likes rather than unlikes.
     */
    private String post900;

    @Before
    public void posts() throws Exception {
        String img = server.url() + "/img/";
        post900 = "{\"postId\":900,\"postName\":\"周末一起爬山\",\"postText\":\"周末一起爬山\uD83D\uDE00\",\"boardName\":\"活动\",\"postTime\":1714521600000,"
                + "\"viewCount\":12,\"postComment\":1,\"postGetGood\":3,\"hasGood\":0,\"postImages\":[\"" + img + "a.jpg\",\"" + img + "b.jpg\"],"
                + "\"userInfo\":{\"nickName\":\"张三\",\"portraitUrl\":\"" + img + "h.jpg\"}}";
        // Answer keys are the method plus the path with slashes as underscores, so this one serves
        // /mall/bbs/board/-1/post with post 900 alone and count 1, and the same object serves as
        // the detail of /mall/bbs/post/900.
        answer("GET_mall_bbs_board_-1_post", "{\"code\":0,\"msg\":\"ok\",\"data\":{\"list\":[" + post900 + "],\"count\":1}}");
        answer("GET_mall_bbs_post_900", "{\"code\":0,\"msg\":\"ok\",\"data\":" + post900 + "}");
    }

    /**
     * True when any request so far went to exactly that path and its query contains the text as a
     * substring, so "boardSign=1" would also match "boardSign=12".
     */
    boolean reached(String path, String query) {
        return server.requests.stream().anyMatch(r -> r.path.equals(path) && r.query.contains(query));
    }

    /**
     * Enters the app, switches to the community tab and opens the topic list through a tap that
     * needs tapX's pause, returning only once post 900's title shows, so callers can act on row 0
     * at once.
     */
    private AppDriver openTopics() {
        AppDriver app = enterApp();
        app.click(R.id.tab_community);
        tapX(app, R.id.neighbor_topic);
        app.until(NeighboarTopicActivity.class);
        app.until(() -> app.shows("周末一起爬山"));
        return app;
    }

    /**
     * Reads the like-count label that app.view finds for comment_zan; it serves both the list rows
     * and the detail page.
     */
    private static String likes(AppDriver app) {
        return ((TextView) app.view(R.id.comment_zan)).getText().toString();
    }

    /** Puts a photo in the picker's folder, taps the "+" cell of a photo grid, ticks the photo and confirms. */
    static void pickPhoto(AppDriver app, int gridId) throws Exception {
        // pickPhoto writes an 8x8 JPEG named p1.jpg into this folder for the picker; other tests
        // look for that file name in upload requests.
        File dir = new File(Environment.getExternalStorageDirectory(), "BGAPhotoPickerTakePhoto");
        dir.mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir, "p1.jpg"));
        ViewGroup grid = app.view(gridId);
        // The add cell is taken to be the grid's last child.
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        app.until(BGAPhotoPickerActivity.class);
        // Waits until the picker has listed at least one photo; the first checkbox in view order
        // is then ticked and the first Button in view order pressed as the confirm button.
        app.until(() -> find(app.top().getWindow().getDecorView(), CheckBox.class) != null);
        find(app.top().getWindow().getDecorView(), CheckBox.class).performClick();
        find(app.top().getWindow().getDecorView(), Button.class).performClick();
        // Returns only after the picker has closed, so the caller is back on its form.
        app.until(() -> !(app.top() instanceof BGAPhotoPickerActivity));
    }

    /**
     * Pre-order depth-first search that tests the root itself first and returns the first view of
     * the type, or null; the loop condition doubles as the ViewGroup check, so a plain View ends
     * the loop without a cast.
     */
    static <V extends View> V find(View v, Class<V> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            V found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the tab, button or row that shows the given text. */
    static void tapText(AppDriver app, String text) {
        // The whole text must match exactly, and the first match in view order wins.
        View v = findText(app.top().getWindow().getDecorView(), text);
        if (v == null) {
            // The message names the screen via app.describe(), so a failed tap shows where the
            // test was.
            throw new AssertionError("no " + text + " on " + app.describe());
        }
        v.performClick();
        // Runs the looper 100 ms so the tap's effects, such as a page switch, land before the
        // caller looks.
        app.run(100);
    }

    /**
     * Same pre-order walk as find, matching any TextView, Buttons included, whose full text equals
     * the given string.
     */
    static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The list of the pager page at the given position of the top screen. */
    static RecyclerView pageList(AppDriver app, int page) {
        ViewPager vp = app.view(R.id.vp);
        FragmentActivity a = (FragmentActivity) app.top();
        // FragmentPagerAdapter tags each page "android:switcher:" plus the pager id plus the
        // position, and a page exists only once the pager has created it, so this waits for the
        // fragment before reading its data_rv list.
        app.until(() -> a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + vp.getId() + ":" + page) != null);
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + vp.getId() + ":" + page).getView().findViewById(R.id.data_rv);
    }

    static View row(AppDriver app, RecyclerView list, int position) {
        // A RecyclerView gives no holder for a row not yet bound, so this waits until the row at
        // that adapter position is laid out.
        app.until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a view whose tap xUtils hands on; xUtils drops a tap within 300 ms of the previous one. */
    static void tapX(AppDriver app, int id) {
        // 350 ms is past the 300 ms window, so this tap counts even right after the previous one.
        app.run(350);
        app.click(id);
    }

    /** Taps the row of a list dialog in front of the screen. */
    static void chooseInList(AppDriver app, int position) {
        ListView list = app.view(R.id.listview);
        // The short run lets the dialog's list lay out its rows; getChildAt counts visible
        // children, so position matches the adapter position only while the list is unscrolled,
        // and the id passed equals the position.
        app.run(50);
        list.performItemClick(list.getChildAt(position), position, position);
        app.run(100);
    }

    @Test
    public void topicsShowBoardsAndPostsAndLikeThenUnlike() {
        AppDriver app = openTopics();
        assertTrue(app.shows("全部"));
        assertTrue(app.shows("闲聊"));
        assertTrue(app.shows("by 张三"));
        // Extracts the estateId digits from the last board request's query; if the query lacks
        // estateId, replaceAll returns it unchanged and the comparison with 11 fails.
        assertEquals("11", "" + server.last("/mall/bbs/board/-1/post").query.replaceAll(".*estateId=(\\d+).*", "$1"));
        // From 3 likes the first tap sends PUT with postId 900 and shows 4; the second tap sends
        // DELETE and shows 3 again.
        app.clickItem(R.id.data_rv, 0, R.id.comment_zan);
        app.until(() -> likes(app).equals("4"));
        assertTrue(server.last("/mall/bbs/goods").method.equals("PUT") && server.last("/mall/bbs/goods").body.contains("\"postId\":900"));
        app.clickItem(R.id.data_rv, 0, R.id.comment_zan);
        app.until(() -> "DELETE".equals(server.last("/mall/bbs/goods").method));
        app.until(() -> likes(app).equals("3"));
    }

    @Test
    public void postShowsContentFloorsLikersAndTakesCommentLikeReportAndClose() {
        AppDriver app = openTopics();
        app.clickItem(R.id.data_rv, 0);
        NeighboarTopicDetailActivity detail = app.until(NeighboarTopicDetailActivity.class);
        app.until(() -> app.shows("算我一个"));
        assertTrue(app.shows("周末一起爬山\uD83D\uDE00"));
        assertTrue(app.shows("王五"));
        assertTrue(server.last("/mall/bbs/post/900/goods") != null);
        // the picture viewer
        app.clickItem(R.id.content_picture_rv, 1);
        // The second picture was tapped, so the viewer dialog must open on pager item 1.
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        assertEquals(1, ((android.support.v4.view.ViewPager) viewer.findViewById(R.id.vp)).getCurrentItem());
        viewer.dismiss();
        // a comment with an emoji from the panel
        app.type(R.id.comment_content, "好");
        tapX(app, R.id.emoji);
        // Robolectric draws no soft keyboard, so the panel the app sizes from it is opened here.
        app.view(R.id.emoji_rl).setVisibility(View.VISIBLE);
        RecyclerView emojis = app.view(R.id.emoji_rv);
        // The emoji's index is looked up in the panel adapter's data, so the test does not depend
        // on the panel's order.
        app.clickItem(R.id.emoji_rv, ((BaseQuickAdapter<?, ?>) emojis.getAdapter()).getData().indexOf("\u270C"));
        EditText comment = app.view(R.id.comment_content);
        // Sending comes from the keyboard's send action, not a button; the floor body must hold
        // the typed text followed by the chosen emoji.
        comment.onEditorAction(EditorInfo.IME_ACTION_SEND);
        app.until(() -> server.last("/mall/bbs/floor") != null);
        assertTrue(server.last("/mall/bbs/floor").body.contains("\"floorText\":\"好\u270C\""));
        // like
        tapX(app, R.id.comment_zan);
        app.until(() -> likes(app).equals("4"));
        assertTrue(server.last("/mall/bbs/goods").body.contains("\"postId\":900"));
        // report, confirmed
        tapX(app, R.id.report);
        assertTrue(app.shows("确定举报帖子"));
        app.click(R.id.confirm_tv);
        app.until(() -> server.last("/mall/bbs/post/report") != null);
        assertTrue(server.last("/mall/bbs/post/report").body.contains("\"postId\":900"));
        // close, as the estate's admin
        app.until(() -> app.shows("关闭"));
        app.click(R.id.header_right_rl);
        app.click(R.id.confirm_tv);
        app.until(() -> server.last("/mall/bbs/post/900") != null && "DELETE".equals(server.last("/mall/bbs/post/900").method));
        assertTrue(server.last("/mall/bbs/post/900").query.contains("estateId=11"));
        app.until(NeighboarTopicActivity.class);
    }

    @Test
    public void publishTopicToChosenBoardWithUploadedPhoto() throws Exception {
        // The token answer names the upload action, key and domain; the saved post must then carry
        // the image as domain plus "/" plus key, here the server's /img/n/k1.jpg.
        answer("GET_mall_app_upload_token", "{\"code\":0,\"msg\":\"ok\",\"data\":{\"key\":\"n/k1.jpg\",\"token\":\"qn-1\",\"action\":\""
                + server.url() + "/qn/upload\",\"domain\":\"" + server.url() + "/img\"}}");
        AppDriver app = openTopics();
        app.click(R.id.add);
        app.until(NeighboarTopicPublishActivity.class);
        assertTrue(app.shows("发布邻里话题"));
        tapX(app, R.id.topic_tv);
        // Row 0 of the board dialog shows 闲聊, and the saved post must carry it as boardId 5 along
        // with estateId 11.
        chooseInList(app, 0);
        assertTrue(app.shows("闲聊"));
        app.type(R.id.topic_content, "楼下花开了");
        pickPhoto(app, R.id.add_photos_bgasnpl);
        tapX(app, R.id.button_save);
        app.until(NeighboarTopicActivity.class);
        // The token request names the picked file p1.jpg, and the upload body carries the token
        // qn-1.
        assertTrue(server.last("/mall/app/upload/token").query.contains("fileName=p1.jpg"));
        assertTrue(server.last("/qn/upload").body.contains("qn-1"));
        String post = server.last("/mall/bbs/post").body;
        assertTrue(post, post.contains("\"boardId\":5") && post.contains("\"postText\":\"楼下花开了\"") && post.contains("\"estateId\":11")
                && post.contains(server.url() + "/img/n/k1.jpg"));
    }

    @Test
    public void myTopicsAndGatheringsListOpenAndDelete() {
        AppDriver app = enterApp();
        app.click(R.id.tab_me);
        app.click(R.id.mine_publish);
        app.until(MinePublishActivity.class);
        tapText(app, "邻里话题");
        // Page 1 of the pager is 邻里话题 and page 2 活动聚会; HousePublishTest uses page 0 for listings.
        RecyclerView topics = pageList(app, 1);
        row(app, topics, 0).performClick();
        app.until(NeighboarTopicDetailActivity.class);
        // View count 6 shows the own post's detail has loaded, and the close entry must stay
        // hidden on it.
        app.until(() -> ((TextView) app.view(R.id.comment_see)).getText().toString().equals("6"));
        assertTrue(!app.shows("关闭"));
        app.click(R.id.back_rl);
        app.until(MinePublishActivity.class);
        assertTrue(reached("/mall/bbs/post/own", "boardSign=1"));
        // The same topics list is used again after coming back; row 0 of the long-press dialog
        // deletes, sending DELETE with postId 902 in the query.
        row(app, topics, 0).performLongClick();
        chooseInList(app, 0);
        app.until(() -> server.last("/mall/bbs/post") != null);
        assertEquals("DELETE", server.last("/mall/bbs/post").method);
        assertTrue(server.last("/mall/bbs/post").query.contains("postId=902"));
        app.run(400);
        tapText(app, "活动聚会");
        assertTrue(((TextView) row(app, pageList(app, 2), 0).findViewById(R.id.topic_title)).getText().toString().equals("我的旧书转让"));
        assertTrue(reached("/mall/bbs/post/own", "boardSign=2"));
    }

    /** Logged in with the first room as current, for tests that start on a screen. */
    static void signedInWithRoom() {
        // Logs in and stores the current room directly, without the app's login flow, so a test
        // can start any screen with estate 11 and room 41 in place.
        login("13800138000", "token-1");
        RoomDetail room = new RoomDetail();
        room.estateId = 11;
        room.estateName = "幸福小区";
        room.houseHoldId = 101;
        room.roomId = 41;
        room.customerType = 1;
        room.position = "幸福小区一期1栋101";
        room.address = "幸福路1号";
        room.lat = "30.5";
        room.lng = "114.3";
        RoomsData.getInstance().setRoomInfo(room);
    }

    @Test
    public void refusedLikeShowsServerMessageAndExpiredSessionOnPostGoesToLogin() throws Exception {
        // The like is refused with code 500 and the detail answers 401, so the list must show the
        // server's message and keep 3 likes, and opening the post must end at the login screen
        // with the login info cleared.
        answer("PUT_mall_bbs_goods", "{\"code\":500,\"msg\":\"操作太频繁\"}");
        answer("GET_mall_bbs_post_900", "{\"code\":401,\"msg\":\"登录过期\"}");
        signedInWithRoom();
        AppDriver app = new AppDriver();
        // boardSign 2 in the intent picks the 活动聚餐 title and is passed on as the board request's
        // boardSign.
        app.start(new Intent(RuntimeEnvironment.getApplication(), NeighboarTopicActivity.class).putExtra("boardSign", 2));
        assertTrue(app.shows("活动聚餐"));
        app.until(() -> app.shows("周末一起爬山"));
        assertTrue(reached("/mall/bbs/board", "boardSign=2"));
        app.clickItem(R.id.data_rv, 0, R.id.comment_zan);
        app.until(() -> app.shows("操作太频繁"));
        assertEquals("3", likes(app));
        app.run(600);
        app.clickItem(R.id.data_rv, 0);
        app.until(LoginActivity.class);
        assertNull(UserData.getInstance().getLoginInfo());
    }

    @Test
    public void publishFromLifeMenuRefusesEmptyTextDropsPostOnFailedUploadThenOpensTopics() throws Exception {
        // The token request fails first, so no post may be sent; after the answer is replaced, the
        // same form is saved again and the image is built from domain d and key k as "d/k".
        answer("GET_mall_app_upload_token", "{\"code\":500,\"msg\":\"no token\"}");
        AppDriver app = enterApp();
        app.click(R.id.tab_life);
        HouseTest.inFragment(app, LifeFragment.class, R.id.add).performClick();
        HouseTest.inFragment(app, LifeFragment.class, R.id.add_topic).performClick();
        app.until(NeighboarTopicPublishActivity.class);
        app.until(() -> app.shows("闲聊"));
        // Spaces alone must be refused the same as empty text.
        app.type(R.id.topic_content, "   ");
        tapX(app, R.id.button_save);
        assertEquals("内容不能为空", MessageTest.toast());
        app.type(R.id.topic_content, "楼下花开了");
        pickPhoto(app, R.id.add_photos_bgasnpl);
        tapX(app, R.id.button_save);
        app.until(() -> "图片上传失败，请检查网络".equals(MessageTest.toast()));
        assertNull(server.last("/mall/bbs/post"));
        answer("GET_mall_app_upload_token", "{\"code\":0,\"data\":{\"key\":\"k\",\"token\":\"t\",\"action\":\"" + server.url() + "/qn/upload\",\"domain\":\"d\"}}");
        tapX(app, R.id.button_save);
        app.until(NeighboarTopicActivity.class);
        assertTrue(server.last("/mall/bbs/post").body.contains("\"postImages\":[\"d/k\"]"));
    }
}
